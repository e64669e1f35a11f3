-- Prosody (Debian package `prosody`, a real XMPP server) for the app's chat in the tests and the start command:
-- the Chat screen and the live player's chat panel log in here with the user's number. Loopback only; start.sh
-- writes the data folder and its self-signed certificate (chat.key, chat.crt) and starts it.
local dir = "/tmp/obbera-chat"
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
daemonize = false
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
modules_enabled = { "roster", "saslauth", "tls", "legacyauth", "disco", "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
ssl = { key = dir .. "/chat.key", certificate = dir .. "/chat.crt" }
certificates = dir

-- Chat: the connection's service name is the host it connects to (obbera.chat.serverHost); rooms <serviceid>@conference.chat.example
VirtualHost "127.0.0.1"
Component "conference.chat.example" "muc"
    muc_room_locking = false

-- The live player: service name "chat.example" over TLS; rooms <serviceid> + AppConfig.conferenceDomain
VirtualHost "chat.example"
Component "conference.media.provider.example" "muc"
    muc_room_locking = false
