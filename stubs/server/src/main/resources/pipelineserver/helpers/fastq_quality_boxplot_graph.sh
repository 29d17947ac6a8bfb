#!/usr/bin/env python3
# Stand-in for the pipeline server's fastq_quality_boxplot_graph.sh (not the real one): draws the
# box plot of the quality scores per read position from the table of the stand-in's
# fastx_quality_stats (FASTQ), titled -t, into the PNG file -o, by gnuplot.
# fastq_quality_boxplot_graph.sh -i TABLE -o PNG [-t TITLE]
import seqrecords as s

args = s.arguments(('-t', str))
with open(args.i) as file:
    header, *lines = [line.split('\t') for line in file.read().splitlines()]
columns = [header.index(name) for name in 'position q1 low_whisker high_whisker q3 median'.split()]
rows = [[line[c] for c in columns] for line in lines]
s.plot(args.o, args.t, 'set xlabel "Read position"\nset ylabel "Quality score"\nset boxwidth 0.6\n'
       'plot $data using 1:2:3:4:5 with candlesticks whiskerbars fillstyle solid 0.3 notitle, '
       '$data using 1:6:6:6:6 with candlesticks lt -1 notitle', rows)
