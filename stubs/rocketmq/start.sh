#!/usr/bin/env bash
# Starts a real RocketMQ 5.3.3 name server (127.0.0.1:9876) and broker (127.0.0.1:10911), both from
# Maven Central jars, in the background, for RetryExample. Store and logs go to stubs/rocketmq/data/.
# Stop them with: kill <pids printed at the end>
set -euo pipefail
cd "$(dirname "$0")"
DATA="$PWD/data"
mkdir -p "$DATA"
mvn -B -q dependency:build-classpath -Dmdep.outputFile="$DATA/classpath.txt"
CP=$(cat "$DATA/classpath.txt")
JOPTS=(-Duser.home="$DATA" -Drocketmq.home.dir="$DATA")

wait_boot() { # $1 = log, $2 = pid
  for _ in $(seq 1 120); do
    grep -q "boot success" "$1" && return 0
    kill -0 "$2" 2> /dev/null || break
    sleep 1
  done
  echo "no 'boot success' in $1" >&2
  return 1
}

nohup java -Xms128m -Xmx256m "${JOPTS[@]}" -Drmq.logback.configurationFile=rmq.namesrv.logback.xml \
  -cp "$CP" org.apache.rocketmq.namesrv.NamesrvStartup -c namesrv.conf > "$DATA/namesrv.log" 2>&1 &
NAMESRV=$!
wait_boot "$DATA/namesrv.log" "$NAMESRV"

nohup java -Xms256m -Xmx256m -XX:MaxDirectMemorySize=256m "${JOPTS[@]}" -Drmq.logback.configurationFile=rmq.broker.logback.xml \
  -Dlogback.statusListenerClass=org.apache.rocketmq.logging.ch.qos.logback.core.status.NopStatusListener \
  -cp "$CP" org.apache.rocketmq.broker.BrokerStartup -c broker.conf > "$DATA/broker.log" 2>&1 &
BROKER=$!
wait_boot "$DATA/broker.log" "$BROKER" || { kill "$NAMESRV"; exit 1; }

echo "RocketMQ name server 127.0.0.1:9876 (pid $NAMESRV), broker 127.0.0.1:10911 (pid $BROKER); stop: kill $BROKER $NAMESRV"
