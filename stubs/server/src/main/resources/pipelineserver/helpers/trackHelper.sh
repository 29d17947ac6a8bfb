# Stand-in for the pipeline server's trackHelper.sh (not the real one): only the functions that the
# program's generated job and pipeline scripts call. Sourced by those scripts from the helper folder.
# Events are tab-separated lines after their epoch time, appended to $trackLogFileName under the
# track lock ($TRACK_LOG_LOCK_HANDLER, $TRACK_LOG_LOCK_FILENAME), as the scripts write their
# Started line.

# logEvent EVENT [TIME]: EVENT, a printf format (% written %%), holds its fields separated by "\t";
# TIME defaults to now
logEvent() {
	eval "exec ${TRACK_LOG_LOCK_HANDLER}>\"${TRACK_LOG_LOCK_FILENAME}\""
	flock -e ${TRACK_LOG_LOCK_HANDLER}
	printf "%s\t$1\n" "${2:-$(date +%s)}" >> "${trackLogFileName}"
	flock -u ${TRACK_LOG_LOCK_HANDLER}
}

# processingLogEvent Processing|Processed|ProcessingFail FILES [MESSAGE]: the event, and the line
# the job log shows for it
processingLogEvent() {
	local time=$(date +%s)
	local event="$1\t$2"
	[ -n "$3" ] && event="$event\t$3"
	logEvent "$event" $time
	echo "##[$time]##$1##[$2]"
}

# gInfoFiles KEY NAME[@]: the key, a tab and the values of the array NAME
gInfoFiles() {
	local values="${!2}"
	printf '%s\t%s' "$1" "$values"
}

# gInfoFilesPair KEY NAME: the key, a tab and the entries of the "side,index" array NAME, each
# "first[,second]"
gInfoFilesPair() {
	local -n _gifp_array=$2
	local i files=""
	for ((i = 0; i < $(getaArrayCount $2); i++)); do
		files="$files ${_gifp_array[0,$i]}"
		[ -n "${_gifp_array[1,$i]}" ] && files="$files,${_gifp_array[1,$i]}"
	done
	printf '%s\t%s' "$1" "${files# }"
}
