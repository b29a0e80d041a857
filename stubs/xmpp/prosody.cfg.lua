-- Stands in for the Openfire server of the app: Debian's prosody 0.12 on 127.0.0.1:5222.
-- start.sh sets XMPP_DIR (run folder), XMPP_STUBS (this folder) and, optionally, XMPP_AUTH_URL.
run_as_root = true
data_path = ENV_XMPP_DIR .. "/data"
pidfile = ENV_XMPP_DIR .. "/prosody.pid"
log = { info = ENV_XMPP_DIR .. "/prosody.log" }
plugin_paths = { ENV_XMPP_STUBS }
certificates = ENV_XMPP_DIR
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster", "saslauth", "disco", "vcard" }
modules_disabled = { "s2s", "s2s_auth_certs" }

VirtualHost "127.0.0.1"
authentication = "numjiandang"
numjiandang_auth_url = ENV_XMPP_AUTH_URL

Component "conference.127.0.0.1" "muc"
modules_enabled = { "auth_numjiandang" }
muc_room_default_public = true
muc_room_default_persistent = true
muc_room_default_change_subject = true
muc_tombstones = false
