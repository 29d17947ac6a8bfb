#!/usr/bin/env python3
# Stand-in for the pipeline server's fasta_clipping_histogram.pl (not the real one): draws the
# histogram of the lengths of the (clipped) sequences, the number of sequences per length, into
# the PNG file, by gnuplot.
# fasta_clipping_histogram.pl IN PNG
import os
import sys
from collections import Counter

import seqrecords as s

lengths = Counter(len(seq) for _, seq, _ in s.read(sys.argv[1]))
s.plot(sys.argv[2], os.path.basename(sys.argv[1]), 'set xlabel "Length"\nset ylabel "Sequences"\nset style fill solid\n'
       'set boxwidth 0.8\nplot $data using 1:2 with boxes notitle', sorted(lengths.items()))
