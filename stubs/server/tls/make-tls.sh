#!/bin/sh
# Stand-in TLS material for the stand-in server (tests and tries only, never a real service):
# a throw-away test CA and a server certificate it signs for every host the app calls.
# Writes truststore.p12 (CA certificate only), server.p12 (server key + chain), ca.pem (for curl).
# The CA's private key is discarded. Passwords: changeit. Run from anywhere; needs keytool.
set -e
cd "$(dirname "$0")"
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
P=changeit; DAYS=7300
SAN="dns:api.scanapp.example,dns:api.vendor.example,dns:api.app-server.example,dns:api.scanservice.example"
SAN="$SAN,dns:api.app-site.example,dns:www.memberservice.example,dns:aip.baidubce.com,dns:fanyi-api.baidu.com"
SAN="$SAN,dns:localhost,ip:127.0.0.1"
K="keytool -storetype PKCS12 -storepass $P -keypass $P"
rm -f truststore.p12 server.p12 ca.pem
$K -genkeypair -keystore "$T/ca.p12" -alias ca -keyalg RSA -keysize 2048 -validity $DAYS \
   -dname "CN=Stand-in Test CA" -ext bc:c=ca:true -ext ku:c=keyCertSign,cRLSign
$K -exportcert -rfc -keystore "$T/ca.p12" -alias ca -file ca.pem
$K -genkeypair -keystore server.p12 -alias server -keyalg RSA -keysize 2048 -validity $DAYS -dname "CN=localhost"
$K -certreq -keystore server.p12 -alias server -file "$T/server.csr"
$K -gencert -keystore "$T/ca.p12" -alias ca -infile "$T/server.csr" -outfile "$T/server.pem" -rfc -validity $DAYS \
   -ext "san=$SAN" -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth
cat ca.pem "$T/server.pem" > "$T/chain.pem"
$K -importcert -noprompt -keystore server.p12 -alias server -file "$T/chain.pem"
$K -importcert -noprompt -keystore truststore.p12 -alias standin-ca -file ca.pem
