#!/usr/bin/env bash
# Starts one of the programs in app/, its working directory:
#   ./run.sh studio|editor-light|editor-pro|bfonline|sirius|gsr|uploader [program arguments]
set -e
root=$(cd "$(dirname "$0")" && pwd)
case "$1" in
  studio) main=com.zalvadex.avsstudio.app.AVSStudio ;;
  editor-light) main=com.zalvadex.avsstudio.app.AVSEditorLight ;;
  editor-pro) main=com.zalvadex.avsstudio.app.AVSEditorPro ;;
  bfonline) main=com.zalvadex.bfonline.app.BfOnline ;;
  sirius) main=com.zalvadex.sirius.app.SiriusJFrame ;;
  gsr) main=com.zalvadex.gsrview.view.GsrApp ;;
  uploader) main=com.zalvadex.avswizard.uploader.FrameAVSUploader ;;
  *) echo "usage: $0 studio|editor-light|editor-pro|bfonline|sirius|gsr|uploader [args]" >&2; exit 2 ;;
esac
shift
mvn -q -f "$root/pom.xml" -DskipTests compile dependency:build-classpath -Dmdep.outputFile="$root/target/classpath.txt"
cd "$root/app"
exec java $JAVA_OPTS -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" "$main" "$@"
