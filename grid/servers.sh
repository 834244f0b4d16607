#!/usr/bin/env bash
# Runs two GridFTP servers (Debian's globus-gridftp-server) on 127.0.0.1 ports 2811 and 2812 for
# the program and the tests, with a throwaway test CA made afresh on each start.
#   bash grid/servers.sh start   installs what is missing (as root), makes the credentials and the
#                                user's proxy, and (re)starts both servers
#   bash grid/servers.sh stop    stops the servers this script started
# State (keys, certificates, logs, process ids) lives in $GRID_STATE, default /tmp/security-grid.
set -euo pipefail

STATE=${GRID_STATE:-/tmp/security-grid}
CERTDIR=/etc/grid-security/certificates
PORTS="2811 2812"
PROXY=/tmp/x509up_u$(id -u)

stop() {
    for pidfile in "$STATE"/gridftp-*.pid; do
        [ -e "$pidfile" ] || continue
        kill "$(cat "$pidfile")" 2>/dev/null || true
        rm -f "$pidfile"
    done
}

install_packages() {
    if ! command -v globus-gridftp-server >/dev/null || ! command -v grid-proxy-init >/dev/null \
        || ! command -v openssl >/dev/null; then
        apt-get update -q
        DEBIAN_FRONTEND=noninteractive apt-get install -y -q globus-gridftp-server-progs \
            globus-gsi-cert-utils-progs globus-proxy-utils openssl
    fi
}

make_credentials() {
    rm -rf "$STATE/ca"
    mkdir -p "$STATE/ca" "$CERTDIR"
    cd "$STATE/ca"
    openssl req -x509 -newkey rsa:2048 -sha256 -nodes -days 30 -keyout cakey.pem -out cacert.pem \
        -subj "/O=SecurityTest/CN=SecurityTest CA" \
        -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
    printf 'subjectAltName=DNS:localhost,IP:127.0.0.1\n' > host.ext
    openssl req -newkey rsa:2048 -sha256 -nodes -keyout hostkey.pem -out host.csr \
        -subj "/O=SecurityTest/CN=localhost" 2>/dev/null
    openssl x509 -req -in host.csr -CA cacert.pem -CAkey cakey.pem -CAcreateserial -days 30 \
        -sha256 -extfile host.ext -out hostcert.pem 2>/dev/null
    openssl req -newkey rsa:2048 -sha256 -nodes -keyout userkey.pem -out user.csr \
        -subj "/O=SecurityTest/CN=griduser" 2>/dev/null
    openssl x509 -req -in user.csr -CA cacert.pem -CAkey cakey.pem -CAcreateserial -days 30 \
        -sha256 -out usercert.pem 2>/dev/null
    chmod 600 ./*key.pem

    # Trust the CA under both hash forms, each with its signing policy.
    for opt in -subject_hash -subject_hash_old; do
        h=$(openssl x509 -in cacert.pem -noout $opt)
        cp cacert.pem "$CERTDIR/$h.0"
        cat > "$CERTDIR/$h.signing_policy" <<EOF
access_id_CA X509 '/O=SecurityTest/CN=SecurityTest CA'
pos_rights globus CA:sign
cond_subjects globus '"/O=SecurityTest/*"'
EOF
    done
    echo '"/O=SecurityTest/CN=griduser" root' > grid-mapfile

    # The user's proxy where jglobus looks for it; jglobus reads only the traditional RSA key form.
    grid-proxy-init -q -valid 168:00 -cert usercert.pem -key userkey.pem -out proxy.pem
    openssl x509 -in proxy.pem > proxy-fixed.pem
    openssl rsa -in proxy.pem -traditional 2>/dev/null >> proxy-fixed.pem
    awk '/BEGIN CERTIFICATE/{n++} n>1' proxy.pem >> proxy-fixed.pem
    install -m 600 proxy-fixed.pem "$PROXY"
}

start() {
    install_packages
    stop
    make_credentials
    for port in $PORTS; do
        GLOBUS_GSSAPI_MIN_TLS_PROTOCOL=TLS1_VERSION_DEPRECATED GLOBUS_GSSAPI_CIPHERS='HIGH:@SECLEVEL=0' \
        X509_CERT_DIR="$CERTDIR" GRIDMAP="$STATE/ca/grid-mapfile" \
        X509_USER_CERT="$STATE/ca/hostcert.pem" X509_USER_KEY="$STATE/ca/hostkey.pem" \
        GLOBUS_TCP_PORT_RANGE=50000,50999 \
            nohup globus-gridftp-server -p "$port" -control-interface 127.0.0.1 -allow-root \
            -l "$STATE/gridftp-$port.log" >"$STATE/gridftp-$port.out" 2>&1 &
        echo $! > "$STATE/gridftp-$port.pid"
    done
    for port in $PORTS; do
        for _ in $(seq 1 60); do
            (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && continue 2
            sleep 0.5
        done
        echo "GridFTP server on port $port did not answer; see $STATE/gridftp-$port.log" >&2
        exit 1
    done
    echo "GridFTP servers listening on 127.0.0.1:2811 and 127.0.0.1:2812"
}

case "${1:-start}" in
    start) mkdir -p "$STATE"; start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
