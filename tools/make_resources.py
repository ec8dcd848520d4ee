#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: /resources.dat, the string table,
the intro animation, blank placeholder images and silent placeholder sounds.
Rerun from the project root: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')
IMAGE_COUNT, FIRST_IMAGE = 700, 128          # image id i = resource FIRST_IMAGE + i
STRINGS, INTRO, SETTINGS, CAMPAIGN = 99, 98, 110, 111
SOUNDS = range(100, 110)                      # sound id k = resource 100 + k
LOCALES = [('en', 'English'), ('us', 'English (US)')]

# Placeholder sizes (w, h) by image id, as the drawing code implies; others are 16 x 16
SIZES = {}
def size(ids, w, h):
    for i in ids: SIZES[i] = (w, h)
size(range(8, 12), 32, 16); size(range(12, 32), 32, 41); size(range(32, 47), 24, 24)
size(range(47, 74), 40, 20); size([74], 32, 16); size([86], 176, 257); size([75], 24, 24); size([76], 12, 12)
size([77], 240, 320); size(range(78, 85), 24, 16); size([85], 24, 24); size([88, 89, 90], 24, 24)
size([93], 320, 320); size([94, 95], 320, 100); size(range(97, 109), 32, 32)
size(list(range(119, 123)) + [125], 12, 12); size(range(164, 170), 8, 8)
size(list(range(170, 240)) + list(range(244, 255)) + list(range(267, 302)) + list(range(308, 325))
     + list(range(494, 500)), 24, 32)
size([325], 100, 16); size([326], 8, 8)
size(list(range(358, 423)) + list(range(487, 493)) + list(range(514, 526)) + list(range(619, 699)), 16, 28)
size(range(423, 428), 12, 12); size(list(range(428, 453)) + list(range(479, 487)), 24, 24)
size(list(range(467, 479)) + list(range(500, 510)), 32, 32)
size(list(range(540, 556)) + list(range(585, 594)), 48, 16)
size(list(range(556, 585)) + list(range(595, 619)), 24, 24); size([699], 64, 32)

TEXT = {
 1: 'Sound', 2: 'Turn sound on?', 3: 'Yes', 4: 'No', 7: 'Quick play', 8: 'Play', 9: 'Campaign',
 10: 'Awards', 11: 'Get full game', 12: 'Settings', 13: 'Help', 14: 'Quit',
 15: 'Paused', 16: 'Resume', 17: 'Settings', 18: 'Help', 19: 'Quit',
 20: 'Quick play', 22: 'Size: ', 23: 'Mode: ', 24: 'Start',
 25: 'Small', 26: 'Medium', 27: 'Large', 28: 'Huge', 29: 'Easy', 30: 'Normal', 31: 'Hard',
 32: 'Settings', 34: 'Sound: ', 35: 'Hints: ', 36: 'Reset data',
 37: 'Reset', 38: 'Erase the campaign, awards and scores?', 39: 'Quit', 42: 'Quit the game?',
 40: 'Quit', 43: 'Leave this game?', 41: 'New campaign', 44: 'Overwrite the saved campaign?',
 45: 'Yes', 48: 'No', 46: 'Yes', 47: 'No', 49: 'Yes', 50: 'No', 52: 'Off', 53: 'On', 54: 'Help',
 56: 'Goal', 57: 'Put out the fires and carry the people out of the building.',
 58: 'Moving', 59: 'Left and right walk, up and down climb stairs and the ladder.',
 60: 'Water', 61: 'Fire sprays water. Refill it outside.',
 62: 'Crew', 63: 'The right soft key calls a firefighter or water.',
 64: 'Campaign', 65: 'Send your teams to the burning buildings of the city.',
 69: 'About', 70: 'Version %s',
 71: 'Campaign', 72: 'Level %i', 73: 'Save your city', 74: 'Continue', 75: 'New campaign',
 76: 'Awards', 78: 'Unlocked awards', 79: 'Awards 1', 86: 'Awards 2', 93: 'Awards 3',
 80: 'First shift', 81: 'Safe city', 82: 'Brave crew', 83: 'Finish a shift', 84: 'Lose no building',
 85: 'Lose no team', 87: 'Rescuer', 88: 'Careful', 89: 'Team player', 90: 'Rescue people',
 91: 'Keep the floors', 92: 'Use your crew', 94: 'Hero', 95: 'Fast', 96: 'Perfect',
 97: 'Save three people in 30 s', 98: 'Finish a building fast', 99: 'Finish a building perfectly',
 100: 'High scores', 101: 'You',
 102: 'Ann', 103: 'Bob', 104: 'Cid', 105: 'Dan', 106: 'Eve', 107: 'Fay', 108: 'Gus', 109: 'Hal',
 110: 'Ida', 111: 'Jon',
 112: 'Crew', 115: 'Send a firefighter', 116: 'Bring water',
 117: 'Ready', 118: 'Go', 119: 'The building is on fire!',
 120: 'Building saved', 121: 'Well done', 122: 'Continue',
 123: 'A firefighter is on the way', 124: 'The crew is busy', 125: 'No firefighter free',
 126: 'Water is on the way', 127: 'No water free', 128: 'Water is coming',
 129: 'A firefighter is lost', 130: 'A person is lost', 131: 'A person is saved',
 132: 'OK', 133: 'OK', 134: 'The building burned down', 135: 'Building lost',
 136: 'City map', 137: 'No fire anywhere', 138: 'No fire here',
 139: 'Team %i', 140: 'Go', 141: 'Cancel', 142: '%2d:%02d',
 143: 'Shift over', 146: 'Level %d', 150: 'Next level',
 144: 'Fires break out all over the city. Move your teams to the burning buildings and send them in.',
 145: 'First shift', 151: 'OK', 147: 'Score %d', 148: 'Points %d',
 155: 'No team left', 156: 'All your teams are lost.', 157: 'OK',
 158: 'City safe', 159: 'Few fires', 160: 'Many fires', 161: 'City burning', 162: 'City lost',
 163: 'Campaign over', 164: 'Too many buildings burned down.', 165: 'OK',
 166: 'Campaign over', 167: 'The fire station burned down.', 168: 'OK',
 169: 'Award', 170: 'Award unlocked',
 171: 'Let us go!', 172: 'Ouch!', 173: 'Out of water!', 174: 'First floor', 175: 'Need water!',
 176: 'Roof fire!', 177: 'Hole ahead!', 178: 'Help is here!', 179: 'Follow me!',
 181: 'OK', 182: 'Quit', 183: 'Back', 185: 'Back', 188: 'New team', 189: 'A new team joins you.',
 192: 'Language', 198: 'Help!', 199: 'Please turn the device back',
 200: 'Buy', 201: 'Demo campaign', 202: 'The demo is over. Buy the full game?', 203: 'Demo',
 207: 'Thank you for playing', 208: 'Get the full game', 209: 'Buy', 211: 'Later',
 213: 'More games', 214: 'Cheats on',
}

def png(w, h):
    # RGBA, dark grey with a light grey outline
    rows = []
    for y in range(h):
        row = b'\0'
        for x in range(w):
            edge = x in (0, w - 1) or y in (0, h - 1)
            row += b'\x80\x80\x80\xff' if edge else b'\x30\x30\x30\xff'
        rows.append(row)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))

def midi():
    # 0.1 s of silence: one track, 96 ticks a beat at 120 bpm, end of track after 19 ticks.
    # MIDI, not WAV: MicroEmulator's WAV player needs an audio line and fails to be made at all
    # without a sound card, while its MIDI player is made and runs its states either way.
    track = b'\x13\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)

names = ['/none'] * (FIRST_IMAGE + IMAGE_COUNT)
names[INTRO], names[STRINGS], names[SETTINGS], names[CAMPAIGN] = '/intro', '/strings', '/settings', '/campaign'
for k in SOUNDS:
    names[k] = '/sound.mid'
for i in range(IMAGE_COUNT):
    w, h = SIZES.get(i, (16, 16))
    names[FIRST_IMAGE + i] = '/img/%dx%d.png' % (w, h)
    write(names[FIRST_IMAGE + i], png(w, h))
write('/sound.mid', midi())
write('/intro', b'aedit 2 2 0 1 intro 100 1 20 1 0 -32 -16 0')
texts = [TEXT.get(i, '') for i in range(215)]
write('/strings', utf(''.join(texts)) + utf(''.join(chr(len(t)) for t in texts)))

dat = b'\0\0\0' + struct.pack('>H', len(names))
for n in names:
    dat += bytes([len(n)]) + n.encode('ascii')
dat += struct.pack('>HH', IMAGE_COUNT, FIRST_IMAGE)
dat += struct.pack('>H', len(SOUNDS)) + b''.join(struct.pack('>h', k) for k in range(len(SOUNDS)))
dat += struct.pack('>H', len(SOUNDS)) + b''.join(struct.pack('>HB', r, 3) for r in SOUNDS)   # mime 3 audio/midi
dat += struct.pack('>HH', STRINGS, 0)
dat += bytes([len(LOCALES)]) + b''.join(bytes([len(c)]) + c.encode() + utf(n) for c, n in LOCALES)
dat += struct.pack('>h', 2) + struct.pack('>hh', SETTINGS, 1) + struct.pack('>hh', CAMPAIGN, 1)
write('/resources.dat', dat)
