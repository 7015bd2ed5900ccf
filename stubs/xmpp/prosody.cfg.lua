-- Config of Debian's prosody, the real XMPP server the app's chat talks to in tests and the start
-- command: loopback only, no TLS, plain passwords, no offline store (each test starts clean);
-- setup.sh fills in @DIR@ and @DOMAIN@.
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s", "tls", "offline" }
log = { info = "@DIR@/prosody.log" }
VirtualHost "@DOMAIN@"
