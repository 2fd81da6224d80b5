#!/usr/bin/env bash
# Builds the mod if needed, starts the capes server stand-in on a loopback port (PORT, default 8765)
# and runs the example host against it. Args: [player uuid] [survival|creative] [out.png]
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f mod/target/itdcapes.jar ] || mvn -q -DskipTests verify
port=${PORT:-8765}
cp="stubs/target/itdcapes-stubs.jar:mod/target/itdcapes.jar:stubs/target/lib/*"
java -cp "$cp" com.dalridex.capes.stub.CapesServer "$port" stubs/data &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.1; done
java -javaagent:stubs/target/itdcapes-stubs.jar=itdcapes.mixins.json -Ditdcapes.baseUrl="http://127.0.0.1:$port/capes/" \
    -cp "$cp" com.dalridex.capes.stub.Example "${1:-7e4a61cc-83fa-4441-a299-bf69786e610a}" "${2:-survival}" "${3:-target/inventory.png}"
