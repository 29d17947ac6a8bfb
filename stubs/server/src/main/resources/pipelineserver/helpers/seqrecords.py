# Part of the stand-in's replacements (not the real programs) for the read programs that the
# program's FASTA/FASTQ jobs run (fastx_trimmer, fastx_clipper, the charts, ...): what they share;
# each imports it from the folder it sits in. Their options, FASTA/FASTQ records, the per-position
# table and the drawing of a chart by gnuplot.
import argparse
import subprocess
from collections import Counter


def arguments(*options):
    """The program's options: -i input, -o output, -Q quality offset (-Q33) and OPTIONS, each
    (switch, type[, default]), type bool for a switch without value"""
    parser = argparse.ArgumentParser()
    for switch, kind, *default in (('-i', str), ('-o', str), ('-Q', int, 33)) + options:
        if kind is bool:
            parser.add_argument(switch, action='store_true')
        else:
            parser.add_argument(switch, type=kind, default=default[0] if default else None)
    return parser.parse_args()


def read(path):
    """The records (name, sequence, quality or None for FASTA) of a FASTQ or FASTA file; a FASTA
    sequence may span lines"""
    with open(path) as file:
        text = file.read()
    if text.startswith('@'):
        lines = text.splitlines()
        return [(lines[i][1:], lines[i + 1], lines[i + 3]) for i in range(0, len(lines) - 3, 4)]
    blocks = (block.partition('\n') for block in ('\n' + text).split('\n>')[1:])
    return [(name, ''.join(rest.split()), None) for name, _, rest in blocks]


def write(path, records):
    """Writes the records, FASTQ or, where they have no quality, FASTA"""
    with open(path, 'w') as file:
        for name, seq, qual in records:
            file.write(f'>{name}\n{seq}\n' if qual is None else f'@{name}\n{seq}\n+\n{qual}\n')


def numbered(records):
    """The records named 1, 2, 3, ..."""
    return [(str(i), seq, qual) for i, (_, seq, qual) in enumerate(records, 1)]


def table(records, offset):
    """The header and a row per read position: position, reads, counts of A C G T N and, for
    FASTQ, the quality scores' min, max, mean, quartiles and whiskers (1.5 IQR)"""
    bases, scores = [], []
    for _, seq, qual in records:
        for i, base in enumerate(seq.upper()):
            if i == len(bases):
                bases.append(Counter())
                scores.append([])
            bases[i][base] += 1
            if qual is not None:
                scores[i].append(ord(qual[i]) - offset)
    rows = []
    for i, (counts, values) in enumerate(zip(bases, scores)):
        row = [i + 1, sum(counts.values())] + [counts[base] for base in 'ACGTN']
        if values:
            values.sort()
            q1, median, q3 = (values[(len(values) - 1) * k // 4] for k in (1, 2, 3))
            low = min(v for v in values if v >= q1 - 1.5 * (q3 - q1))
            high = max(v for v in values if v <= q3 + 1.5 * (q3 - q1))
            row += [values[0], values[-1], round(sum(values) / len(values), 2), q1, median, q3, low, high]
        rows.append(row)
    quality = 'min max mean q1 median q3 low_whisker high_whisker' if any(scores) else ''
    return ('position reads A C G T N ' + quality).split(), rows


def plot(png, title, commands, rows):
    """Draws into PNG the chart that the gnuplot COMMANDS plot from $data, which holds ROWS"""
    data = ''.join(' '.join(map(str, row)) + '\n' for row in rows)
    script = (f'set terminal pngcairo size 900,500\nset output "{png}"\nset title "{title or ""}"\n'
              f'set xrange [0:*]\nset yrange [0:*]\n$data << EOD\n{data}EOD\n{commands}\n')
    subprocess.run(['gnuplot'], input=script, text=True, check=True)
