#!/usr/bin/env bash
# Starts the app under Robolectric, its host here: MainActivity with a launch intent, then the page
# it opens; prints the text on the screen and writes a screenshot PNG.
# usage: build/start.sh [--first] [--light] [--page N] [--options N] [--menu N] [--word W] [--png FILE]
set -euo pipefail
cd "$(dirname "$0")/.."
props=()
while [ $# -gt 0 ]; do
  case "$1" in
    --first) props+=(-Dstart.first=true); shift ;;
    --light) props+=(-Dstart.light=true); shift ;;
    --page) props+=(-Dstart.pageId="$2"); shift 2 ;;
    --options) props+=(-Dstart.optionsId="$2"); shift 2 ;;
    --menu) props+=(-Dstart.menuId="$2"); shift 2 ;;
    --word) props+=(-Dstart.word="$2"); shift 2 ;;
    --png) props+=(-Dstart.screenshot="$2"); shift 2 ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
done
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}" 2>&1 \
  | sed -n '/^=== /,/^=== screenshot/p'
