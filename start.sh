#!/bin/bash
# Starts the quiz statistics stand-in (stubs/server) on loopback, then the app under Robolectric
# with quiz.server pointed at it. The app prints its main screen and any new notice; the server
# stops with it.
set -e
cd "$(dirname "$0")"
port=${QUIZ_PORT:-8765}
java stubs/server/quizserver/QuizServer.java "$port" stubs/server/notice.txt &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (echo > "/dev/tcp/127.0.0.1/$port") 2> /dev/null && break; sleep 0.2; done
mvn -B -q test-compile exec:exec -Dquiz.server="http://127.0.0.1:$port/"
