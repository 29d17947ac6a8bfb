#!/usr/bin/env python3
# Stand-in for the pipeline server's fastx_barcode_splitter.pl (not the real one), with the options
# the FASTX Barcode Splitter job passes: splits the FASTA/FASTQ reads it reads from its input by
# the barcodes of --bcfile (a line per barcode: its id and its sequence; # starts a comment),
# matched at the beginning of each read (--bol) or with --eol at its end, with at most
# --mismatches (default 1; --exact: 0) and, with --partial N, the barcode hanging over the read's
# edge by up to N bases. Writes the reads of each barcode to PREFIX<id>SUFFIX, the others to
# PREFIXunmatchedSUFFIX, and the count table on its output.
# cat IN | fastx_barcode_splitter.pl -Q33 --bcfile FILE -prefix PREFIX [--suffix S] [--bol] [--eol]
#     [--mismatches N] [--exact] [--partial N]
import seqrecords as s

args = s.arguments(('--bcfile', str), ('-prefix', str), ('--suffix', str, ''), ('--bol', bool),
                   ('--eol', bool), ('--mismatches', int, 1), ('--exact', bool), ('--partial', int, 0))
with open(args.bcfile) as file:
    barcodes = [line.split()[:2] for line in file if line.strip() and not line.startswith('#')]


def mismatches(code, seq):
    """The fewest mismatches of the barcode at the read's edge, hanging over it by 0 to --partial bases"""
    fewest = len(code)
    for k in range(min(args.partial, len(code) - 1) + 1):
        part = code[:len(code) - k] if args.eol else code[k:]
        edge = seq[-len(part):] if args.eol else seq[:len(part)]
        fewest = min(fewest, sum(a != b for a, b in zip(part, edge)) + len(part) - len(edge))
    return fewest


groups = {code_id: [] for code_id, _ in barcodes + [('unmatched', '')]}
for record in s.read('/dev/stdin'):
    fewest, code_id = min((mismatches(code, record[1]), code_id) for code_id, code in barcodes)
    groups[code_id if fewest <= (0 if args.exact else args.mismatches) else 'unmatched'].append(record)
print('Barcode\tCount\tLocation')
for code_id, records in groups.items():
    s.write(args.prefix + code_id + args.suffix, records)
    print(f'{code_id}\t{len(records)}\t{args.prefix}{code_id}{args.suffix}')
print(f'total\t{sum(map(len, groups.values()))}')
