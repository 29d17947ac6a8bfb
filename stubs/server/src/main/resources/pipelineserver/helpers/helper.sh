# Stand-in for the pipeline server's helper.sh (not the real one): only the functions that the
# program's generated job and pipeline scripts call. Sourced by those scripts from the helper folder.

# getaArrayCount NAME: the number of entries in row 0 of the "side,index" array NAME
getaArrayCount() {
	local -n _gac_array=$1
	local key count=0
	for key in "${!_gac_array[@]}"; do
		[[ $key == 0,* ]] && count=$((count + 1))
	done
	echo $count
}

# hlp_lncName NAME1 NAME2: the name both share at their start, without trailing separators
hlp_lncName() {
	local i=0
	while [ $i -lt ${#1} ] && [ "${1:i:1}" = "${2:i:1}" ]; do
		i=$((i + 1))
	done
	local name="${1:0:i}"
	while [[ $name == *[._-] ]]; do
		name="${name%?}"
	done
	echo "$name"
}

# s_wait_p [NAME]: waits for one of max_num_process slots of this script; s_signal_v frees it
s_wait_p() {
	local i
	while true; do
		for ((i = 0; i < ${max_num_process:-1}; i++)); do
			exec {_s_slot_fd}>"${TMPDIR:-/tmp}/${script_id}_$1_slot$i"
			flock -n $_s_slot_fd && return 0
			exec {_s_slot_fd}>&-
		done
		sleep 1
	done
}

s_signal_v() {
	flock -u $_s_slot_fd
	exec {_s_slot_fd}>&-
}

# hlp_arrAppend NAME[@] SEP: the values of the array NAME joined by SEP
hlp_arrAppend() {
	local value values=("${!1}") joined=""
	for value in "${values[@]}"; do
		joined="${joined:+$joined$2}$value"
	done
	echo "$joined"
}

# hlp_arrCmdAppend NAME[@] SWITCH SEP [QUOTE]: SWITCH, SEP and the value between QUOTEs, for each
# value of the array NAME
hlp_arrCmdAppend() {
	local value values=("${!1}") args=""
	for value in "${values[@]}"; do
		args="$args $2$3$4$value$4"
	done
	echo "${args# }"
}
