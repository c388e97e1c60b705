#!/usr/bin/env python3
"""Writes every data file the game reads into src/main/resources, in its plainest working form:
placeholder PNGs, animation files (*.bin, AnimationData.readData), maps (*.dat, GameLevel.readMap),
the tables (Creat, Show, UnitTable, StageTable, ImageCache2), config/npc/enemy tables, the story
scripts (AudioManager) and silent music (BgmPlayer). Python 3 standard library only.

    python3 src/test/data/gen.py

Coordinates in UI animation files are relative to the screen centre (240x320 screen, so x runs
-120..120 and y -160..160). Map sprites are drawn at the left corner of their first cell's
diamond: cell (c, r) is at x = 16 (c + r), y = 8 (r - c).
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# -- big-endian writers (DataInputStream) ---------------------------------------------------

def i8(v): return struct.pack('>b', v)
def i16(v): return struct.pack('>h', v)
def i32(v): return struct.pack('>i', v)
def ints(*vs): return b''.join(i32(v) for v in vs)


def utf(s):
    b = s.encode('utf-8')  # modified UTF-8 is plain UTF-8 for these texts (no NUL, BMP only)
    return struct.pack('>H', len(b)) + b


def table(rows):
    """CreatTable/ShowTable layout: int n, n header bytes, int rows, rows (already packed)."""
    return i32(0) + i32(len(rows)) + b''.join(rows)


# -- PNG ------------------------------------------------------------------------------------

# 3x5 glyphs, one octal digit per row (bit 4 = left column)
GLYPHS = dict(g.split(':') for g in (
    '0:75557 1:26227 2:71747 3:71717 4:55711 5:74717 6:74757 7:71111 8:75757 9:75717 /:11244 '
    '*:05250 A:25755 B:65656 C:34443 D:65556 E:74647 F:74644 G:34553 H:55755 I:72227 K:56465 '
    'L:44447 M:57755 N:65555 O:25552 P:65644 R:65655 S:34216 T:72222 U:55557 V:55552 W:55775 '
    'X:55255 Y:55222 Z:71247 $:36236 ?:71202').split())
GLYPHS[' '] = '00000'


class Img:
    def __init__(self, w, h, c=None):
        self.w, self.h, self.px = w, h, bytearray(w * h * 4)
        if c is not None:
            self.rect(0, 0, w, h, c)

    def dot(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[(y * self.w + x) * 4:(y * self.w + x) * 4 + 4] = bytes(
                (c >> 16 & 255, c >> 8 & 255, c & 255, 255))

    def rect(self, x, y, w, h, c):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.dot(xx, yy, c)
        return self

    def text(self, x, y, s, c, k=2):
        """Glyphs k pixels per dot, 4k apart; returns self for chaining."""
        for ch in s:
            for row, bits in enumerate(GLYPHS[ch]):
                for col in range(3):
                    if int(bits) >> (2 - col) & 1:
                        self.rect(x + col * k, y + row * k, k, k, c)
            x += 4 * k
        return self

    def ctext(self, y, s, c, k=2, x0=0, w=None):
        """Text centred horizontally in x0..x0+w."""
        w = self.w if w is None else w
        return self.text(x0 + (w - 4 * k * len(s) + k) // 2, y, s, c, k)

    def diamond(self, x0, c, edge):
        """A 32x16 map tile at x0: filled diamond with a darker rim, transparent corners."""
        for y in range(16):
            for x in range(32):
                d = abs(x - 15.5) / 16 + abs(y - 7.5) / 8
                if d <= 1:
                    self.dot(x0 + x, y, edge if d > 0.8 else c)
        return self

    def png(self):
        def chunk(t, d):
            return i32(len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        raw = b''.join(b'\0' + bytes(self.px[y * self.w * 4:(y + 1) * self.w * 4])
                       for y in range(self.h))
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def png(name, img):
    put(name + '.png', img.png())


def strip(labels, w, h, c, k=2):
    """One column of equal cells (w x h), one centred label per cell."""
    img = Img(w, h * len(labels))
    for i, s in enumerate(labels):
        img.ctext(i * h + (h - 5 * k) // 2, s, c, k)
    return img


def glyph_row(chars, c, cw=8, ch=12):
    """Glyphs side by side, cw x ch each (Renderer.drawNumberString)."""
    img = Img(cw * len(chars), ch)
    for i, s in enumerate(chars):
        img.text(i * cw + 1, 1, s, c)
    return img


# -- animation files (AnimationData.readData) -------------------------------------------------
# A part is (shape, x, y); a shape is the part record: (type, colour, ...).

def R(c, x, y, w, h): return ((3, c, w, h), x, y)            # fillRect
def O(c, x, y, w, h): return ((2, c, w - 1, h - 1), x, y)    # drawRect (w x h pixels)
def TRI(c, x, y, x1, y1, x2, y2): return ((5, c, x1, y1, x2, y2), x, y)   # fillTriangle
def ARC(c, x, y, w, h, fill=True): return ((7 if fill else 6, c, w, h, 0, 360), x, y)
def TXT(c, x, y, s, anchor=17): return ((10, c, s, anchor), x, y)          # drawString


def shape_bytes(s):
    t, c = s[0], s[1]
    if t == 10:
        return i8(t) + i32(c) + utf(s[2]) + i32(s[3])
    return i8(t) + i32(c) + b''.join(i16(v) for v in s[2:])


def anim(name, frames, actions=None):
    """frames: list of (parts, boxes), boxes (kind, x, y, w, h); actions: lists of
    (frame, ms), by default one action showing frame 0."""
    shapes, body = [], i16(len(frames))
    for parts, boxes in frames:
        body += i16(len(parts))
        for shape, x, y in parts:
            if shape not in shapes:
                shapes.append(shape)
            body += i16(shapes.index(shape)) + i16(x) + i16(y) + i8(0)
        body += i8(len(boxes)) + b''.join(i16(v) for b in boxes for v in b)
    actions = actions or [[(0, 100)]]
    body += i16(len(actions)) + b''.join(
        i8(0) + i16(len(a)) + b''.join(i16(f) + i16(ms) for f, ms in a) for a in actions)
    put(name + '.bin', i8(0) + i16(len(shapes)) + b''.join(shape_bytes(s) for s in shapes) + body)


WHITE, BLACK, YELLOW, RED, GREEN = 0xFFFFFF, 0x000000, 0xFFFF00, 0xFF2020, 0x40E040
PANEL, EDGE, GREY = 0x1A2C48, 0xC0C8E0, 0x505050
SOFT_L, SOFT_R = (-120, 128, 48, 32), (72, 128, 48, 32)   # soft key corners (hit boxes)
TOWER = [0x909090, 0x40A0FF, 0xE04040, 0x40E0E0, 0xFF9020, 0xB050F0]   # by tower type
UNIT = [0x40A040, 0xC0C040, 0xA0A0FF, 0xE06020, 0x903090]            # by enemy category


def panel(x, y, w, h, c=PANEL):
    return [R(c, x, y, w, h), O(EDGE, x, y, w, h)]


def soft(left='OK', right='X'):
    """The two soft keys drawn in the bottom corners."""
    return [R(GREY, *SOFT_L), O(EDGE, *SOFT_L), TXT(WHITE, -96, 138, left),
            R(GREY, *SOFT_R), O(EDGE, *SOFT_R), TXT(WHITE, 96, 138, right)]


def box(x, y, w, h, kind=0):
    return (kind, x, y, w, h)


def ui_files():
    # UI0: tower menus (TowerDefenseScreen). Panel at the bottom, soft keys in the corners.
    info = [box(-104, 26, 90, 16), box(-104, 46, 208, 14), box(0, 26, 100, 14)]
    rows = [box(-106, 16 + 26 * i, 212, 22) for i in range(3)]
    upgrade = ([box(-104, -10, 90, 16), box(0, -8, 40, 12), box(44, -8, 50, 12)]
               + [box(-104, 20 + 26 * i, 70, 12) for i in range(3)]          # 3-5 stat names
               + [box(-30, 20 + 26 * i, 24, 12) for i in range(3)]           # 6-8 values
               + [box(8, 20 + 26 * i, 24, 12) for i in range(3)]             # 9-11 next values
               + [box(42, 20 + 26 * i, 40, 12) for i in range(3)]            # 12-14 costs
               + rows                                                        # 15-17 rows
               + [box(-4, 22 + 26 * i, 8, 8) for i in range(3)]              # 18-20 arrows
               + [box(88, 22 + 26 * i, 8, 8) for i in range(3)]              # 21-23 marks
               + [box(*SOFT_L), box(*SOFT_R)])
    arrows = [TRI(YELLOW, 64, 74, -10, 10, 0, 20), TRI(YELLOW, 82, 74, 10, 10, 0, 20)]
    anim('UI0', [
        (panel(-110, 20, 220, 108) + soft(), info + [box(-104, 64, 40, 40), box(*SOFT_L), box(*SOFT_R)]),
        (panel(-66, -60, 132, 118) + soft(), [box(-60, -54 + 22 * i, 120, 20) for i in range(5)]
         + [box(*SOFT_L), box(*SOFT_R)]),
        (panel(-110, 20, 220, 108) + soft() + arrows,
         info + [box(-104 + 52 * i, 64, 40, 40) for i in range(3)]
         + [box(50, 70, 16, 28), box(78, 70, 16, 28), box(*SOFT_L), box(*SOFT_R)]),
        ([O(YELLOW, 0, 0, 120, 20)], []),                       # 3 menu cursor
        ([O(YELLOW, 0, 0, 212, 22)], []),                       # 4 upgrade row cursor
        ([O(YELLOW, -2, -2, 44, 44)], []),                      # 5 rebuild slot cursor
        (panel(-110, -16, 220, 144) + soft(), upgrade),         # 6 upgrade
        ([TRI(GREEN, 0, 0, 8, 4, 0, 8)], []),                   # 7 "can upgrade"
        ([ARC(YELLOW, 0, 0, 8, 8)], []),                        # 8 row mark
        (panel(-100, -40, 200, 90) + soft(), [box(-94, -34, 188, 78), box(*SOFT_L), box(*SOFT_R)]),
    ])
    # TW: tower icons, box 0 = icon size (centred in the slot)
    anim('TW', [([R(c, 0, 0, 20, 28), R(BLACK, 4, 4, 12, 6)], [box(0, 0, 20, 28)]) for c in TOWER])
    # UI1: HUD; numbers end at box x + width
    anim('UI1', [
        ([R(BLACK, -120, -160, 240, 16), ARC(YELLOW, -118, -156, 8, 8)],
         [box(-116, -158, 60, 12), box(56, -158, 60, 12)]),
        ([R(BLACK, -120, -160, 240, 16), ARC(YELLOW, -118, -156, 8, 8)],
         [box(-116, -158, 60, 12), box(80, -158, 36, 12), box(0, 0, 0, 0), box(10, -159, 0, 0)]),
    ])
    # UI2 (TutorialScene, TutorialScreen): f0/f1 dialog (0 text, 1 name), f2 OK/KO, f3 highlight
    named = [box(-48, 80, 160, 70), box(-118, 76, 64, 14)]   # names of up to 8 glyphs, centred
    anim('UI2', [
        (panel(-118, 72, 236, 84, 0x203860), named),
        (panel(-118, 72, 236, 84, 0x204830), named),
        (panel(-100, -40, 200, 90), [box(-94, -34, 188, 50), box(-80, 20, 60, 20), box(20, 20, 60, 20),
                                     box(-82, 18, 64, 24), box(18, 18, 64, 24)]),
        ([O(YELLOW, 0, 0, 64, 24)], []),
    ])
    # UI3 (GameState.uiImage): f0-2 speaker dialogs, f3 narration, f4 backdrop, action 0 marker
    talk = [box(-112, 94, 224, 56), box(-116, 76, 80, 14)]   # the name's row above the text's lines
    anim('UI3', [(panel(-118, 72, 236, 84, c), talk) for c in (0x203860, 0x582848, 0x204830)] + [
        (panel(-118, 72, 236, 84), [box(-112, 78, 224, 72), box(0, 0, 0, 0)]),
        ([R(BLACK, -120, -160, 240, 320)], []),
        ([TRI(WHITE, 104, 144, 10, 0, 5, 6)], []),
        ([], []),
    ], [[(5, 300), (6, 300)]])
    # UI4 (MenuScreen2): f0 results, f1-5 unit icons, f6-10 grades, f11 level banner,
    # f12 win/lose, f13 demo banner
    anim('UI4', [
        (panel(-64, -110, 180, 200),
         [box(-58, -104, 80, 20), box(26, -100, 0, 12), box(-58, -80, 80, 20), box(26, -76, 60, 12)]
         + [box(-58 + 42 * i, -50, 16, 16) for i in range(4)]
         + [box(-58 + 42 * i, -30, 40, 12) for i in range(4)] + [box(-34, 2, 120, 60)]),
    ] + [([R(c, 0, 0, 16, 16)], []) for c in UNIT]
      + [([R(c, 0, 0, 80, 40), O(WHITE, 0, 0, 80, 40), TXT(WHITE, 40, 12, g)], [box(0, 0, 80, 40)])
         for c, g in zip((0xC09000, 0x3080C0, 0x30A050, 0x806040, 0x804040), 'SABCD')] + [
        (panel(-90, -40, 180, 80), [box(-84, -34, 80, 20), box(4, -30, 40, 12), box(-40, 6, 80, 20)]),
        (panel(-90, -30, 180, 60), [box(-80, -20, 160, 40)]),
        (panel(-90, -30, 180, 60), [box(-80, -20, 160, 40)]),
    ])
    # UI5: off-screen warnings, actions 0-3 = up, down, left, right (blinking)
    anim('UI5', [([TRI(RED, -8, -140, 8, -10, 16, 0)], []), ([TRI(RED, -8, 140, 8, 10, 16, 0)], []),
                 ([TRI(RED, -100, -8, -10, 8, 0, 16)], []), ([TRI(RED, 100, -8, 10, 8, 0, 16)], []),
                 ([], [])], [[(i, 200), (4, 200)] for i in range(4)])
    # UI6: main menu: f0 entry (box 0 = label), f1 sound, f2 text page, f3 question, f4/f5 arrows
    left, right = TRI(YELLOW, -78, 40, -12, 8, 0, 16), TRI(YELLOW, 78, 40, 12, 8, 0, 16)
    anim('UI6', [
        (panel(-70, 30, 140, 36) + [TRI(GREY, -78, 40, -12, 8, 0, 16), TRI(GREY, 78, 40, 12, 8, 0, 16)],
         [box(-64, 34, 128, 28)]),
        (panel(-80, -40, 160, 80), [box(-74, -34, 148, 20), box(-40, 0, 80, 20), box(-64, 5, 10, 10),
                                    box(54, 5, 10, 10)]),
        (panel(-112, -140, 224, 272), [box(-106, -134, 212, 260)]),
        (panel(-100, -40, 200, 80), [box(-94, -34, 188, 68)]),
        ([left], []), ([right], []),
    ])
    # UI7: range rings 0-2 around the tower's footprint centre (+32, 0)
    anim('UI7', [([ARC(WHITE, 32 - r, -r // 2, 2 * r, r, False)], []) for r in (60, 80, 100)])
    # tf240: menu backdrop, action 0 twinkles
    sky = [R(0x102848, -120, -160, 240, 320), R(0x284830, -120, 60, 240, 100), ARC(0xF0F0C0, 50, -130, 24, 24)]
    anim('tf240', [(sky + [R(WHITE, -80, -120, 2, 2)], []), (sky + [R(WHITE, -60, -100, 2, 2)], [])],
         [[(0, 500), (1, 500)]])
    # CG: story backdrops 0-4
    anim('CG', [([R(c, -120, -160, 240, 320), R(g, -120, 40, 240, 120), ARC(0xE0E0A0, 40, -120, 30, 30)], [])
                for c, g in ((0x203050, 0x304020), (0x502020, 0x402818), (0x183848, 0x385030),
                             (0x101018, 0x282828), (0x404058, 0x506040))])
    # F00-F02: portraits (boy, little C, soldier), one face per action 0-6
    for n, c in enumerate((0x3060C0, 0xC05090, 0x408040)):
        anim('F0%d' % n, [([R(c, -116, 18, 48, 54), O(EDGE, -116, 18, 48, 54), R(0xF0C090, -104, 28, 24, 26),
                            R(BLACK, -100, 34, 4, 4), R(BLACK, -88, 34, 4, 4),
                            R(0x802020, -98 + i % 3, 44 + i % 2, 12 - 2 * (i % 3), 2 + 2 * (i % 2))], [])
                          for i in range(7)], [[(i, 200)] for i in range(7)])
    # effects: shield (action 0 under, 1 over the tower), blast, hit sparks, slow badge
    anim('FHC', [([ARC(0x4080FF, 8, -10, 48, 20)], []), ([((6, 0x80C0FF, 52, 44, 0, 180), 6, -36)], [])],
         [[(0, 100)], [(1, 100)]])
    anim('YHWQ', [([ARC(c, -r, -r // 2, 2 * r, r)], [box(-r, -r // 2, 2 * r, r, 1)] if hit else [])
                  for r, c, hit in ((10, 0xFFE040, 0), (25, 0xFF9020, 0), (40, 0xFF4010, 1), (40, 0xC02000, 0))],
         [[(0, 100), (1, 100), (2, 100), (3, 100)]])
    for n, c in enumerate((0xFFFFFF, 0xFF8020)):
        anim('GJ0%d' % n, [([ARC(c, 10, -6, 12, 12)], []), ([ARC(c, 6, -10, 20, 20, False)], [])],
             [[(0, 100), (1, 100)]])
    anim('GJ02', [([R(0x40E0FF, 10, -8, 12, 4)], [])], [[(0, 200)]])


def towers():
    """N00-N05: the towers and their projectiles (Plant, Creature)."""
    for t, c in enumerate(TOWER):
        px, py = (28, -34) if t in (0, 3, 4) else (-2, -2)   # shot at the tower or at the bullet
        base, body, cap = ARC(0x404040, 16, -4, 32, 10), R(c, 24, -28, 16, 30), R(0x303030, 22, -32, 20, 6)
        attack = ([base, body, cap, R(WHITE, 28, -38, 8, 6)], [box(32, 30, 1, 1, 0)])  # kind 0: fire
        frames = [([base, body, cap], [box(20, 36, 24, 4, 2)]),      # 0 idle, box = bar anchor
                  ([base, R(c, 24, -14, 16, 16)], []),               # 1 building
                  attack,                                            # 2
                  ([R(YELLOW, px, py, 4, 4)], [box(px, py, 4, 4, 1)]),           # 3 shot, kind 1: hit
                  ([ARC(0xFF8000, px - 6, py - 6, 16, 16)], [box(px - 6, py - 6, 16, 16, 1)]),  # 4 burst
                  attack,                                            # 5 (box 0: bullet start)
                  ([base, R(RED, 24, -28, 16, 30), cap], []),        # 6 hurt
                  ([R(GREY, 20, -8, 24, 8)], []),                    # 7 destroyed
                  attack]                                            # 8 (box 0: bullet start)
        shot = [(3, 100), (3, 100)]
        acts = [[(1, 200), (0, 200)], [(0, 500)], [(2, 150), (0, 150)], shot, shot, shot, shot,
                [(4, 100), (4, 100)], [(6, 200)], [(6, 200)], [(7, 300)]]
        if t == 3:   # the slow tower uses actions 2-4 as its idle looks (by range level)
            acts[2:5] = [[(0, 300), (2, 300)]] * 3
        anim('N0%d' % t, frames, acts)


def enemies():
    """E0-E4 (UnitTable sprite names, by category): action = state * 4 + direction - 1."""
    for k, c in enumerate(UNIT):
        w, h = (16, 26) if k == 4 else (10, 16)
        up = 12 if k == 2 else 0           # fliers hover
        x, y = 16 - w // 2, 2 - h - up
        body, head = R(c, x, y, w, h), R(0xE0D0B0, x + 2, y - 6, w - 4, 6)
        shadow = [ARC(0x303030, 10, -3, 12, 6)] if up else []
        frames = [(shadow + [body, head], [box(4, h + up + 10, 24, 4, 2)]),   # 0 stand, bar anchor
                  (shadow + [R(c, x, y - 1, w, h), R(0xE0D0B0, x + 2, y - 7, w - 4, 6)], []),  # 1 step
                  (shadow + [body, head, R(WHITE, x + w, y + 4, 4, 4)], [box(x + w, y + 4, 4, 4, 1)]),  # 2 hit
                  ([R(GREY, x - 2, -3, w + 4, 4)], []),                              # 3 dead
                  (shadow + [R(RED, x, y, w, h), head], []),                         # 4 hurt
                  ([ARC(0xFF8000, 4, -14, 24, 24)], [box(4, -14, 24, 24, 1)])]       # 5 blows up
        die = [(5, 200), (3, 200)] if k == 3 else [(3, 300)]
        anim('E%d' % k, frames, [[(0, 200), (1, 200)]] * 4 + [[(0, 250), (2, 250)]] * 4 + [die] * 4
             + [[(4, 150)]] * 8)


# footprint of the base (Monster.sizeTable) by theme prefix
BASES = {'SL': (2, 2), 'HT': (3, 3), 'CB': (3, 2), 'XZ': (4, 3)}


def bases():
    """SL1, HT1, CB1, XZ1: the base (map object 1) of each theme; box 0 anchors its health bar."""
    for p, (zw, zh) in BASES.items():
        cx, cy = 8 * (zw + zh), 4 * (zh - zw)     # centre of the footprint
        anim(p + '1', [([R(0xC08040, cx - 14, cy - 26, 28, 26), TRI(0xA03020, cx - 18, cy - 26, 18, -14, 36, 0),
                         R(0x402010, cx - 4, cy - 10, 8, 10)], [box(cx - 16, 46, 32, 4, 2)])])


# -- maps (GameLevel.readMap) ----------------------------------------------------------------
# A path is a list of waypoints (col, row); between them the path runs straight. Layer 1 gets
# the spawn code at the first waypoint, a turn code at each inner one and the goal code at the
# last, each by the direction that follows (goal: the last direction). Order R, L, U, D.

STEP = {(1, 0): 0, (-1, 0): 1, (0, -1): 2, (0, 1): 3}


def dmap(n, paths, base, rocks=()):
    L = [[[v] * n for _ in range(n)] for v in (0, 0, 0, 1)]   # buildable, paths, objects, tiles
    for c, r in rocks:
        L[0][r][c], L[3][r][c] = -1, -3
    for wp in paths:
        for i, ((c0, r0), (c1, r1)) in enumerate(zip(wp, wp[1:])):
            dc, dr = (c1 > c0) - (c1 < c0), (r1 > r0) - (r1 < r0)
            d = STEP[dc, dr]
            L[1][r0][c0] = (1 if i == 0 else 5) + d
            while (c0, r0) != (c1, r1):
                L[0][r0][c0], L[3][r0][c0] = -1, -2
                c0, r0 = c0 + dc, r0 + dr
        L[0][r1][c1], L[3][r1][c1], L[1][r1][c1] = -1, -2, 9 + d
    L[2][base[1]][base[0]] = -1
    return (utf('DIAMONDMAPEDIT_1.1') + ints(4, n, n, 32, 16)
            + b''.join(i32(v) for layer in L for row in layer for v in row))


# small map: one path (entrance 0 = spawn moving left) from (7,1) down to the base at (1,5)
SMALL = dmap(8, [[(7, 1), (2, 1), (2, 4)]], (1, 5), [(5, 4), (6, 6)])
# lesson map (stages 1, 2, 11): the lessons point the cursor at the road (4,11), the rock (11,4)
# and the building spots (7,11) and (5,9)
LESSON = dmap(14, [[(13, 3), (4, 3), (4, 11)]], (3, 12), [(11, 4), (8, 7), (1, 6)])
# demo: entrances 0 (A, from the right), 1 (B, from the top) and 3 (C, from the bottom) lead to
# the base at (10,10); the demo's towers stand at fixed cells beside them (GameLevel)
DEMO = dmap(26, [[(22, 8), (11, 8), (11, 9)], [(13, 0), (13, 8), (11, 8), (11, 9)],
                 [(8, 21), (8, 11), (9, 11)]], (10, 10), [(3, 3), (20, 14), (16, 20), (22, 22), (2, 12)])

# the campaign (MenuScreen2.advanceStage): stage 1-3 shulin_1-3, 4-10 haitan_1-7,
# 11-17 chengbao_1-7, 18-25 xiaozhen_1-8; stage 0 is the demo (zhanshi)
THEMES = ['shulin', 'haitan', 'chengbao', 'xiaozhen']
LEVELS = [(0, 0, 0)] + [(t, l, s) for s, (t, l) in enumerate(
    [(0, l) for l in (1, 2, 3)] + [(1, l) for l in range(1, 8)] + [(2, l) for l in range(1, 8)]
    + [(3, l) for l in range(1, 9)], 1)]


def maps():
    put('zhanshi.dat', DEMO)
    put('classic.dat', SMALL)
    for t, l, s in LEVELS:
        put('%s_%d.dat' % (THEMES[t], l), LESSON if s in (1, 2, 11) else SMALL)


# -- tables ----------------------------------------------------------------------------------

def category(u):
    """UnitTable row u by the wave label ranges of GameLevel.updateWaveLabel."""
    return {32: 0, 34: 1, 33: 2, 35: 3, 36: 4}.get(u, min(u // 7, 4))


def tables():
    # UnitTable: category, hp, attack, speed (pixels per step), sprite name
    put('UnitTable.bin', table([ints(k, (30, 24, 30, 40, 300)[k] + 5 * (u % 7) + 20 * (u >= 32),
                                     (5, 4, 5, 20, 30)[k], (2, 4, 2, 2, 1)[k]) + utf('E%d' % k)
                                for u, k in ((u, category(u)) for u in range(37))]))
    # Creat: mapType, stage, entrance, path, unit, waves, enemies per wave (campaign levels): one
    # wave of one enemy, from stage 4 on by turns fast (category 1), blowing up (3) or flying (2),
    # then a last wave of two zombies (stage 25: the boss)
    rows = []
    for t, l, s in LEVELS[1:]:
        first = 7 * (1, 3, 2)[(s - 2) % 3] + min((s - 4) // 3, 6) if s >= 4 else 0
        last = 28 if s == 25 else min(s // 4, 6)
        rows += [ints(t, l, 0, 0, first, 1, 1), ints(t, l, 0, 0, last, 1, 1 if s == 25 else 2)]
        if s == 2:   # shulin_2: 16 zombies first, then its rebuild lesson (GameLevel.updateEnemies)
            rows[-2] = ints(t, l, 0, 0, 0, 1, 16)
    put('Creat.bin', table(rows))
    # Show: the demo, one row per lesson chapter, 5 enemies each (chapters end at 5, 10 ... kills);
    # entrances A, A, B, C, C; as the guide tells: zombies, fliers (air towers), fast ones (slow
    # tower), ones that blow up (shield)
    put('Show.bin', table([ints(e, 0, u, 1, 5) for e, u in ((0, 0), (0, 0), (1, 14), (3, 7), (3, 21))]))
    # StageTable: classic mode plays five rows (as many as Show's), one wave each, every wave
    # after a 5 s banner: two zombies, eight fast ones (the first gets through while its wave
    # still comes), then bosses (an escaped boss counts 2): 30 escapes in all, so letting all
    # through loses (GameLevel.addEscaped) and one kill wins
    put('StageTable.bin', table([ints(0, 0, u, w, c) for u, w, c in
                                 ((0, 1, 2), (7, 1, 8), (28, 1, 5), (29, 1, 4), (28, 1, 1))]))
    # ImageCache2: level scripts (mapType, level digit, type, loop, file); type 1 loop 0 runs at
    # the start, type 0 loop 1 at the end. A level with a script waits after its banner (stays
    # initialized) unless it is stage 3, 4, 17 or 25 (MenuScreen2): so the demo has one (its
    # lesson starts then), those four stages (shulin_3, haitan_1, chengbao_7, xiaozhen_8) have
    # story scripts and no other level has any; the last one ends with the credits. The tutorial
    # stages 1, 2 and 11 (shulin_1, shulin_2, chengbao_1) offer their lessons at the start, and
    # shulin_2 once more after its first 16 kills (type 1 loop 1: at kill counts 1, 2 or 4). The
    # levels whose results wait for their end script (GameLevel.loadWave: the demo, shulin_1,
    # shulin_3, chengbao_7, xiaozhen_8) have one, which ends with RESULTS T.
    put('ImageCache2.bin', table([ints(*r[:4]) + utf(r[4]) for r in (
        (0, 0, 0, 1, 'lvend'), (0, 3, 1, 0, 'lvstart'), (0, 3, 0, 1, 'lvend'), (1, 1, 1, 0, 'lvstart'),
        (2, 7, 1, 0, 'lvstart'), (2, 7, 0, 1, 'lvend'), (3, 8, 1, 0, 'lvstart'), (3, 8, 0, 1, 'ending'),
        (0, 1, 1, 0, 'lessons'), (0, 2, 1, 0, 'lessons'), (2, 1, 1, 0, 'lessons'), (0, 1, 0, 1, 'lvend'),
        (0, 2, 1, 1, 'lessons'))]))
    # config (GameConfig.loadSettings): npc, enemy, task, emo tables, intro script, x, y, fps
    put('config.bin', utf('npc') + utf('enemy') + utf('task') + utf('emo') + utf('intro') + ints(0, 0, 20))
    # npc: speaker names (drawn with font.png's glyphs) and portraits; enemy: names by category
    put('npc.bin', utf('npc') + i32(3) + b''.join(utf(a) + utf(b) + utf('') for a, b in (
        ('\u5c0f\u7537\u5b69', 'F00'), ('\u5c0fC', 'F01'), ('\u58eb\u5175', 'F02'))))
    put('enemy.bin', utf('enemy') + i32(5) + b''.join(utf(s) + utf('E%d' % k) + ints(k, 0, 0) + utf('') + utf('')
                                                       for k, s in enumerate((
        'Zombie', 'Zombie nhanh', 'Bóng ma', 'Zombie nổ', 'Thủ lĩnh'))))


# -- story scripts (AudioManager) -----------------------------------------------------------

V = 1048576   # an int argument from here on reads variable (value - V): the globals, then the locals


def cmd(code, i=(), s=(), data=b''):
    """One command: short code, byte n + n ints, byte n + n UTFs, then Notice's or SaveData's fields."""
    return i16(code) + i8(len(i)) + ints(*i) + i8(len(s)) + b''.join(utf(x) for x in s) + data


def say(speaker, text): return cmd(1, data=i8(speaker) + i8(0) + utf(text))      # Notice: speaker, face
def flash(a, b, n, shake): return cmd(2, data=ints(a, b, n) + i8(1) + i8(1) + i32(shake))  # SaveData
def narrate(text, left, right): return cmd(3, s=(text, left, right))
def choose(question, *options): return cmd(4, s=(question,) + options)
def credits(x, *lines): return cmd(5, i=(x,), s=lines)
def wait(ms): return cmd(6, i=(ms,))
def jump_if(a, b, label): return cmd(8, i=(a, b), s=(label,))
END = cmd(0)
RESULTS = cmd(11, s=('T',))   # the level shows its results (GameLevel.setResultsEnabled)


def script(name, *items, globals=()):
    """Globals by name, no locals, the commands (a str item labels the next command), labels."""
    cmds = [c for c in items if isinstance(c, bytes)]
    labels, n = [], 0
    for c in items:
        if isinstance(c, str):
            labels.append(utf(c) + i16(n))
        else:
            n += 1
    put(name, i16(len(globals)) + b''.join(utf(g) for g in globals) + i16(0)
        + i16(len(cmds)) + b''.join(cmds) + i16(len(labels)) + b''.join(labels))


def scripts():
    # ColorPalette codes colour the text after them ('R' red, 'D' back to the default); a code
    # letter before a lower-case letter is text. The intro shows the dialog (two pages), the
    # narration and the choice menu; the answer is the variable "choice" (its second one: two pages).
    script('intro',
           say(0, 'Lũ RZombieD đang kéo đến thị trấn! Chúng phá nhà cửa, cả khu phố chìm trong hỗn loạn, không còn ai dám ra đường.'),
           narrate('Từ phía rừng, đàn zombie đầu tiên tiến về căn cứ.', 'Tiếp', 'Bỏ qua'),
           say(2, 'Hãy xây tháp để bảo vệ căn cứ.'),
           choose('Bạn đã sẵn sàng chưa?', 'Sẵn sàng!', 'Chờ đã'),
           jump_if(V, 1, 'later'), say(2, 'Tốt lắm, theo tôi!'), END,
           'later', say(2, 'Không kịp nữa, chúng đến rồi! Mọi người vào vị trí, dựng tháp chặn ngay lối vào, đừng để con nào lọt qua.'), END, globals=('choice',))
    # a level start: the screen flashes and shakes for a second, then the soldier speaks
    script('lvstart', flash(0xFFFFFF, 0xFF0000, 6, 20), wait(1000), say(2, 'Zombie lại đến, giữ vững căn cứ!'))
    script('lvend', say(0, 'Chúng ta đã thắng trận này!'), RESULTS)
    script('lessons', cmd(10, s=('T',)))    # LESSONS: the level offers its lessons
    script('ending', say(1, 'Thị trấn đã bình yên trở lại.'),
           credits(20, 'HẾT', '', 'Phòng thủ thị trấn', '', 'Cảm ơn bạn đã chơi!'), RESULTS)


# -- images ----------------------------------------------------------------------------------

def images():
    png('border0', Img(8, 8, 0xC08040).rect(2, 2, 4, 4, 0xF0C080))
    png('border1', Img(8, 4, 0xE0A060).rect(0, 1, 8, 2, 0xC08040))
    # font: 8 glyphs in a row (FontRenderer.WORD_GLYPHS), shown as boxes but for 'C'
    font = Img(64, 12)
    for i in range(8):
        font.text(i * 8 + 1, 1, 'C', WHITE) if i == 5 else font.rect(i * 8 + 1, 1, 6, 10, WHITE).rect(i * 8 + 2, 2, 4, 8, GREY)
    png('font', font)
    for n, c in enumerate((WHITE, 0x808080)):    # 2 x 4 glyphs (STAT_GLYPHS)
        img = Img(20, 48)
        for i in range(8):
            img.rect(i % 2 * 10 + 1, i // 2 * 12 + 1, 8, 10, c).rect(i % 2 * 10 + 2, i // 2 * 12 + 2, 6, 8, GREY)
        png('lvlup%d' % n, img)
    # start screen (TouchController)
    png('gameLogo0', Img(200, 60, 0x803020).ctext(20, 'TOWER DEFENCE', YELLOW))
    png('gameLogo1', Img(160, 30, 0x304080).ctext(10, 'ZOMBIE', WHITE))
    png('soundAsk', Img(240, 32, 0x202020).ctext(11, 'SOUND?', WHITE).text(8, 11, 'YES', GREEN).text(206, 11, 'NO', RED))
    png('bg', Img(240, 320, 0x101830))
    for i, c in enumerate((0xC03030, 0x30C030, 0x3030C0, 0xC0C030, 0xC030C0, 0x30C0C0, 0xE08030, 0x8030E0)):
        png('logo%s' % ('0', '1', '2', '3', '4', '5', '51', '52')[i], Img(48, 48, c))
    # menus
    png('mainmenu', strip(['NEW GAME', 'CONTINUE', 'CLASSIC', 'SOUND', 'HELP', 'ABOUT', 'EXIT', '',
                           'MORE GAMES'], 120, 20, WHITE))
    png('last', Img(100, 40, 0x306030).ctext(15, 'MORE', WHITE))
    png('exit', Img(100, 40, 0x603030).ctext(15, 'BYE', WHITE))
    png('other', strip(['STAGE', 'START', 'LOSE', 'WIN', '$', 'WAVE'], 80, 20, YELLOW))
    png('tname0', strip(['BASIC', 'AIR', 'STORM', 'SLOW', 'HEAT', 'BLAST'], 80, 12, WHITE))
    png('tname1', strip(['BASIC', 'AIR', 'STORM', 'SLOW', 'HEAT', 'BLAST'], 80, 12, 0x707070))
    png('rbmenu0', strip(['REBUILD', 'UPGRADE', 'SHIELD', 'REPAIR', 'SELL'], 100, 16, WHITE))
    png('rbmenu1', strip(['REBUILD', 'UPGRADE', 'SHIELD', 'REPAIR', 'SELL'], 100, 16, 0x707070))
    # numbers: '0'-'9', then ':' and ';' drawn as '/' and '*' (Renderer.drawNumberString)
    png('num0', glyph_row('0123456789', WHITE))
    png('num1', glyph_row('0123456789/*', YELLOW))
    png('num2', glyph_row('0123456789/*', 0x80FF80))
    # health bars: top half background, bottom half fill
    png('hp1', Img(24, 6, 0x400000).rect(0, 3, 24, 3, 0x20E020))
    png('hp2', Img(32, 8, 0x400000).rect(0, 4, 32, 4, 0xE0E020))
    # play field
    png('lefgcell', Img(16, 16, 0x604020).rect(0, 0, 16, 2, 0x806040))
    png('rightcell', Img(16, 16, 0x402810).rect(0, 0, 16, 2, 0x604020))
    png('background', Img(240, 320, 0x081020))
    png('loading_01', Img(200, 12, 0x305080))
    png('loading_02', Img(8, 12, 0x80C0FF))
    png('loading_03', Img(16, 16, 0xE0E040))
    # tile atlases: 1 grass, 2 road, 3 rock (layer 3 value - 1)
    for name, grass in zip(THEMES, (0x3C8C3C, 0xC8B464, 0x7C7C8C, 0x5C8C5C)):
        png(name + '_0', Img(96, 16).diamond(0, grass, 0x204020).diamond(32, 0x8C6C3C, 0x5C4020)
            .diamond(64, 0x606060, 0x303030))


def sounds():
    """BgmPlayer: "/" + track + ".wav"; silence, 8 kHz 8-bit mono, 0.1 s and 10 ms more per track,
    so each track has a length of its own (the tests' sound card tells them apart by it)."""
    for i, name in enumerate(('0', '1', '2', '3', '4', '5', 'sound')):
        data = b'\x80' * (800 + 80 * i)
        put(name + '.wav', b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for step in (ui_files, towers, enemies, bases, maps, tables, scripts, images, sounds):
        step()
    for name in sorted(os.listdir(OUT)):
        print('%-22s %6d' % (name, os.path.getsize(os.path.join(OUT, name))))
