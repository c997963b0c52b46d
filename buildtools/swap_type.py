#!/usr/bin/env python3
"""Moves the anim resources to type 1 in the packaged resources.arsc, where R.java has them.

Debian's aapt insists that type 1 is attr, so public.xml pins the anims to type 0x0a and this
swaps the two type ids (and their names in the type string pool) after packaging.
Usage: swap_type.py resources.ap_ FROM_TYPE TO_TYPE
"""
import struct, sys, zipfile

def swap(arsc, a, b):
    data = bytearray(arsc)
    header_size = struct.unpack_from('<H', data, 2)[0]
    pos = header_size
    while pos < len(data):
        ctype, chead, csize = struct.unpack_from('<HHI', data, pos)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from('<I', data, pos + 8 + 4 + 256)[0]
            pool = pos + type_strings
            offsets = pool + struct.unpack_from('<H', data, pool + 2)[0]
            oa, ob = (offsets + 4 * (a - 1), offsets + 4 * (b - 1))
            data[oa:oa + 4], data[ob:ob + 4] = data[ob:ob + 4], data[oa:oa + 4]
            inner = pos + chead
            while inner < pos + csize:
                itype, ihead, isize = struct.unpack_from('<HHI', data, inner)
                if itype in (0x0201, 0x0202) and data[inner + 8] in (a, b):
                    data[inner + 8] = b if data[inner + 8] == a else a
                inner += isize
        pos += csize
    return bytes(data)

def main(path, a, b):
    with zipfile.ZipFile(path) as z:
        entries = [(i, z.read(i.filename)) for i in z.infolist()]
    with zipfile.ZipFile(path, 'w') as z:
        for info, content in entries:
            if info.filename == 'resources.arsc':
                content = swap(content, a, b)
            z.writestr(info, content)

if __name__ == '__main__':
    main(sys.argv[1], int(sys.argv[2], 0), int(sys.argv[3], 0))
