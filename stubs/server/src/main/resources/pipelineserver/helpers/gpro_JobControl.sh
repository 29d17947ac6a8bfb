#!/bin/bash
# Stand-in for the pipeline server's gpro_JobControl.sh (not the real one): only the two actions the
# program's submission history calls, stop (Cancel) and remove (Delete, Clear All), on the files of
# ~/.gpro/<module>/ that the job and pipeline scripts write and the history reads back.
# gpro_JobControl.sh -a stop -pid PID -s DATE -n NAME -f COMMAND_FILE -m MODULE
# gpro_JobControl.sh -a remove -t TASK_ID -s DATE -n NAME [-p] -m MODULE
while [ $# -gt 0 ]; do
	case "$1" in
		-a) action=$2 ;;
		-pid) pid=$2 ;;
		-s) submitted=$2 ;;
		-n) name=$2 ;;
		-t) task=$2 ;;
		-m) module=$2 ;;
		-p) pipeline=true; shift; continue ;;
	esac
	shift 2
done
dir=$HOME/.gpro/$module

# tree PID: PID and every process under it, each stopped before its children are looked for
tree() {
	[ -d /proc/$1 ] && kill -STOP $1 || return
	echo $1
	local stat line
	for stat in /proc/[0-9]*/stat; do
		{ read -r line < $stat; } 2>/dev/null || continue
		line=(${line##*) })
		[ "${line[1]}" = $1 ] && tree ${stat//[^0-9]/}
	done
}

case "$action" in
	stop)
		# under the run's track lock, so that its last line is the Canceled one: the run's whole
		# process tree ends before it writes its own end
		exec {lock}>"$dir/lock/${submitted}_${name}_track.lock"
		flock -e $lock
		kill -KILL $(tree $pid)
		printf '%s\tCanceled\n' $(date +%s) >> "$dir/track/${name}_$submitted.track"
		flock -u $lock
		;;
	remove)
		# the history file stays, without the run's line; a pipeline's project goes too, so the
		# catalog's next sync does not bring it back
		sed -i "/^$submitted;$name;/d" "$dir/hist.hist"
		rm -f "$dir/track/${name}_$submitted.track" "$dir/logs/${name}_$submitted.log" "$dir/lock/${submitted}_${name}_"*.lock \
			"$dir/tmp/log_"*"_${submitted}_$name"
		[ "$pipeline" = true ] && rm -f "$dir/Projects/$name.config" "$dir/Pipelines/$task.gpiw"
		;;
esac
