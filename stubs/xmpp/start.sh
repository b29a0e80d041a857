#!/bin/bash
# Starts the app's XMPP server stand-in (Debian's prosody) on 127.0.0.1:5222 and returns once it accepts.
# Usage: start.sh [run-folder]   (default /tmp/numjiandang-xmpp; data, prosody.pid and prosody.log go there)
# Stop:  kill $(cat <run-folder>/prosody.pid)
# Accounts and vCards come from stubs/backend/seed.json (or $SEED). With NUMJIANDANG_SERVER set
# (the backend base, as the numjiandang.server property) passwords are checked by its user/login_app.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "${1:-/tmp/numjiandang-xmpp}"
export XMPP_DIR=$(cd "${1:-/tmp/numjiandang-xmpp}" && pwd) XMPP_STUBS=$here
[ -n "$NUMJIANDANG_SERVER" ] && export XMPP_AUTH_URL=$NUMJIANDANG_SERVER/777index.php/home/user/login_app
python3 - "${SEED:-$here/../backend/seed.json}" "$XMPP_DIR/data/127%2e0%2e0%2e1" <<'PY'
import json, os, re, sys
def lua(s):
    return '"' + ''.join('\\' + c if c in '"\\' else '\\%03d' % ord(c) if ord(c) < 32 else c for c in s) + '"'
def enc(s):
    return re.sub('[^A-Za-z0-9]', lambda m: ''.join('%%%02x' % b for b in m.group().encode()), s)
for d in ('accounts', 'vcard'):
    os.makedirs(os.path.join(sys.argv[2], d), exist_ok=True)
for u in json.load(open(sys.argv[1], encoding='utf-8'))['users']:
    g = lambda k: str(u.get(k) or '')
    nick = json.dumps({'avatar': g('ava') and 'http://203.0.113.10/' + g('ava'), 'nickName': g('nickname'),
        'sex': g('sex'), 'signature': g('signature'), 'birthyear': g('birthyear'),
        'birthmonth': g('birthmonth'), 'birthday': g('birthday')}, ensure_ascii=False)
    f = lambda d: os.path.join(sys.argv[2], d, enc(u['username']) + '.dat')
    open(f('accounts'), 'w', encoding='utf-8').write('return {password = %s};\n' % lua(g('password')))
    open(f('vcard'), 'w', encoding='utf-8').write('return {name = "vCard", attr = {xmlns = "vcard-temp"},'
        ' {name = "NICKNAME", attr = {}, %s}};\n' % lua(nick))
PY
if ! kill -0 "$(cat "$XMPP_DIR/prosody.pid" 2>/dev/null)" 2>/dev/null; then
    nohup prosody -F --config "$here/prosody.cfg.lua" </dev/null >>"$XMPP_DIR/console.log" 2>&1 &
fi
for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.2
done
echo "prosody did not open 5222, see $XMPP_DIR/prosody.log" >&2
exit 1
