-- Local prosody module standing in for what Openfire did for the app. On the VirtualHost it is the
-- auth provider: PLAIN passwords are checked by the backend's user/login_app (numjiandang_auth_url),
-- so a password changed there holds for chat too; without that URL, against the stored password.
-- It sends a bare <conflict/> when a login replaces a session (Smack 3.2.1 reports the last child
-- of <stream:error>, prosody adds <text/>), and pushes the roster before it delivers an approval
-- (the app reads the contact's roster item when "subscribed" arrives). On the MUC component it puts
-- the room subject into room info and lists status 201 last on room creation.
local http = require "net.http";
local json = require "util.json";
local async = require "util.async";
local new_sasl = require "util.sasl".new;

local accounts = module:open_store("accounts");
local auth_url = module:get_option_string("numjiandang_auth_url");
local provider = {};

function provider.test_password(username, password)
	if not auth_url then
		return (accounts:get(username) or {}).password == password;
	end
	local res = async.wait_for(http.request(auth_url, {
		method = "POST";
		headers = { ["Content-Type"] = "application/x-www-form-urlencoded" };
		body = http.formencode({ username = username, password = password });
	}));
	local data = res and res.code == 200 and json.decode(res.body);
	return type(data) == "table" and tostring(data.status) == "1";
end

function provider.user_exists(username)
	return accounts:get(username) ~= nil;
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end;
	});
end

module:provides("auth", provider);

module:hook("pre-session-close", function(event)
	if type(event.reason) == "table" and event.reason.condition == "conflict" then
		event.reason = "conflict";
	end
end);

if module:get_host_type() == "local" then
	local rostermanager = require "core.rostermanager";
	local jid = require "util.jid";
	module:hook("presence/bare", function(event)
		local stanza = event.stanza;
		if stanza.attr.type ~= "subscribed" then return; end
		local node, host = jid.split(stanza.attr.to);
		stanza.attr.from, stanza.attr.to = jid.bare(stanza.attr.from), jid.bare(stanza.attr.to);
		if rostermanager.process_inbound_subscription_approval(node, host, stanza.attr.from) then
			rostermanager.roster_push(node, host, stanza.attr.from);
			require "core.sessionmanager".send_to_interested_resources(node, host, stanza);
		end
		return true;
	end, 1);
end

module:hook("muc-disco#info", function(event)
	table.insert(event.form, { name = "muc#roominfo_subject", label = "Subject" });
	local _, subject = event.room:get_subject();
	event.formdata["muc#roominfo_subject"] = subject or "";
end);

-- Smack 3.2.1 reads only the last status of the creation presence; prosody puts 110 after 201.
module:hook("muc-room-pre-create", function(event)
	event.room.route_stanza = function(_, stanza)
		local x = stanza:get_child("x", "http://jabber.org/protocol/muc#user");
		local created;
		if x then
			x:maptags(function(tag)
				if tag.name == "status" and tag.attr.code == "201" then created = tag; return nil; end
				return tag;
			end);
		end
		if created then x:add_direct_child(created); end
		module:send(stanza);
	end;
end);

module:hook("muc-room-created", function(event)
	event.room.route_stanza = nil;
end);
