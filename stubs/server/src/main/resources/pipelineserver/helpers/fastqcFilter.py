#!/usr/bin/env python3
# Stand-in for the FASTQC job's filter (not the real program), with only the options the job passes.
# Judges the module results in a FastQC report zip (its fastqc_data.txt) against the thresholds given
# and prints NAME=Pass|Fail, one per filter given, after the report's name (-v):
#   Q  -q Q [-qp QP]: at least QP% (default 100) of the base positions have a mean quality of Q or more
#                     ("Per base sequence quality");
#   GC -gc GC: the per sequence GC content deviates from the normal distribution of the same mean and
#              deviation by at most GC% of the sequences ("Per sequence GC content").
# fastqcFilter.py REPORT_fastqc.zip [-q Q] [-qp QP] [-gc GC] -v
import math
import sys
import zipfile

report, options, verbose = sys.argv[1], {}, False
args = sys.argv[2:]
while args:
    arg = args.pop(0)
    if arg == "-v":
        verbose = True
    else:
        options[arg] = float(args.pop(0))

with zipfile.ZipFile(report) as archive:
    data = archive.read(next(n for n in archive.namelist() if n.endswith("/fastqc_data.txt"))).decode()


def module(name):
    rows = data.split(">>" + name + "\t", 1)[1].split(">>END_MODULE", 1)[0].splitlines()[1:]
    return [row.split("\t") for row in rows if not row.startswith("#")]


results = []
if "-q" in options:
    positions = passed = 0
    for row in module("Per base sequence quality"):
        first, last = (row[0].split("-") * 2)[:2]
        count = int(last) - int(first) + 1
        positions += count
        if float(row[1]) >= options["-q"]:
            passed += count
    results.append(("Q", 100.0 * passed / positions >= options.get("-qp", 100)))
if "-gc" in options:
    counts = {float(row[0]): float(row[1]) for row in module("Per sequence GC content")}
    total = sum(counts.values())
    mean = sum(gc * n for gc, n in counts.items()) / total
    sd = math.sqrt(sum((gc - mean) ** 2 * n for gc, n in counts.items()) / total) or 1
    density = {gc: math.exp(-((gc - mean) / sd) ** 2 / 2) for gc in counts}
    scale = total / sum(density.values())
    deviation = sum(abs(n - density[gc] * scale) for gc, n in counts.items())
    results.append(("GC", 100.0 * deviation / total <= options["-gc"]))

if verbose:
    print(report)
for name, passed in results:
    print(name + "=" + ("Pass" if passed else "Fail"))
