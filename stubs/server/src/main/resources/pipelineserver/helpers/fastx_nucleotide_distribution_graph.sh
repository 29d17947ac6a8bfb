#!/usr/bin/env python3
# Stand-in for the pipeline server's fastx_nucleotide_distribution_graph.sh (not the real one):
# draws the percentage of each nucleotide A C G T N per read position of the FASTA/FASTQ reads,
# titled -t, into the PNG file -o, by gnuplot.
# fastx_nucleotide_distribution_graph.sh -i IN -o PNG [-t TITLE]
import seqrecords as s

args = s.arguments(('-t', str))
_, rows = s.table(s.read(args.i), args.Q)
s.plot(args.o, args.t, 'set xlabel "Read position"\nset ylabel "Percent"\nset yrange [0:100]\n'
       'plot for [n=2:6] $data using 1:n with linespoints title word("A C G T N", n - 1)',
       [[row[0]] + [round(100 * count / row[1], 2) for count in row[2:7]] for row in rows])
