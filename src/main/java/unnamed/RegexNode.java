package unnamed;

public final class RegexNode extends Element {

	public CharBuffer href;
	public int attributeName;
	public int additive;
	public int accumulate;

	public int calcMode;
	public ObjectList values;
	public ObjectList keyTimes;
	public ObjectList keySplines;
	public CharBuffer from;
	public CharBuffer to;
	public CharBuffer by;
	public Attributes begin, dur;
	public Attributes end, max;
	public Attributes min;
	public int restart;

	public int repeatCount;
	public Attributes repeatDur;
	public int fillMode;

	public int transformType;

	public Path path;

	public ObjectList keyPoints;
	public int rotate;
	public int baseValue;

	// resolved runtime state
	public int kind;
	public Element target;
	public int valueKind;
	public ObjectList keyValues;

	public RegexNode() {
		href = null;
		// 127 marks attributeName as unset; layout fails on it unless type 3 or 4 overrides it.
		attributeName = 127;
		additive = 46;
		accumulate = 35;
		calcMode = 30;
		values = null;
		keyTimes = null;
		keySplines = null;
		by = null;
		to = null;
		from = null;
		begin = new Attributes(1, 0);
		end = new Attributes();
		dur = new Attributes();
		max = new Attributes(1, 0);
		min = new Attributes();
		restart = 9;
		repeatDur = new Attributes(2, 0);
		fillMode = 44;
		repeatCount = 0;
		transformType = 56;
		path = null;
		keyPoints = null;
		rotate = 0;
		baseValue = 18;
	}

	/**
	 * Deep copy of buffers, lists, paths and attributes; resolved state is left at defaults until
	 * layout. List items must be CharBuffer, IntValue or Path as cast, or a ClassCastException
	 * follows.
	 */
	private RegexNode(final RegexNode n) {
		super(n);
		if (n.href != null) {
			href = new CharBuffer(n.href.chars);
		}
		attributeName = n.attributeName;
		additive = n.additive;
		accumulate = n.accumulate;
		calcMode = n.calcMode;
		if (n.values != null) {
			final int size = n.values.size;
			values = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final CharBuffer sb = (n.values.items[i] == null) ? null
					: new CharBuffer(((CharBuffer) n.values.items[i]).chars);
				values.add(sb);
			}
		}
		if (n.keyTimes != null) {
			final int size = n.keyTimes.size;
			keyTimes = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final IntValue o = new IntValue(((IntValue) n.keyTimes.items[i]).value);
				keyTimes.add(o);
			}
		}
		if (n.keySplines != null) {
			final int size = n.keySplines.size;
			keySplines = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final Path p = new Path((Path) n.keySplines.items[i]);
				keySplines.add(p);
			}
		}
		if (n.from != null) {
			from = new CharBuffer(n.from.chars);
		}
		if (n.to != null) {
			to = new CharBuffer(n.to.chars);
		}
		if (n.by != null) {
			this.by = new CharBuffer(n.by.chars);
		}
		begin = new Attributes(n.begin);
		end = new Attributes(n.end);
		dur = new Attributes(n.dur);
		max = new Attributes(n.max);
		min = new Attributes(n.min);
		restart = n.restart;
		repeatDur = new Attributes(n.repeatDur);
		fillMode = n.fillMode;
		repeatCount = n.repeatCount;
		transformType = n.transformType;
		if (n.path != null) {
			path = new Path(n.path);
		}
		if (n.keyPoints != null) {
			final int size = n.keyPoints.size;
			keyPoints = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final IntValue o = new IntValue(((IntValue) n.keyPoints.items[i]).value);
				keyPoints.add(o);
			}
		}
		rotate = n.rotate;
		baseValue = n.baseValue;
	}

	@Override
	public final Element copy() {
		final RegexNode n = new RegexNode(this);
		return n;
	}

	@Override
	public final void render(final Viewport layout) {
	}

	@Override
	public final IntRect getShapeBounds() {
		return null;
	}

	@Override
	public final int setProperty(final int index, final Object value) throws Exception {
		this.valid = false;

		switch (index) {
			case 1:
				this.accumulate = ((IntValue) value).value;
				break;
			case 2:
				this.additive = ((IntValue) value).value;
				break;
			case 6:
				this.attributeName = ((IntValue) value).value;
				break;
			case 11:
				this.begin = (Attributes) value;
				break;
			case 12:
				this.by = (CharBuffer) value;
				break;
			case 13:
				this.calcMode = ((IntValue) value).value;
				break;
			case 23:
				this.dur = (Attributes) value;
				break;
			case 24:
				this.end = (Attributes) value;
				break;
			case 25:
				this.fillMode = ((IntValue) value).value;
				break;
			case 34:
				this.from = (CharBuffer) value;
				break;
			case 47:
				this.keyPoints = (ObjectList) value;
				break;
			case 48:
				this.keySplines = (ObjectList) value;
				break;
			case 49:
				this.keyTimes = (ObjectList) value;
				break;
			case 52:
				this.min = (Attributes) value;
				break;
			case 53:
				this.max = (Attributes) value;
				break;
			case 61:
				this.path = (Path) value;
				break;
			case 66:
				this.repeatCount = ((IntValue) value).value;
				break;
			case 67:
				this.repeatDur = (Attributes) value;
				break;
			case 70:
				this.restart = ((IntValue) value).value;
				break;
			case 71:
				this.rotate = ((IntValue) value).value;
				break;
			case 93:
				this.to = (CharBuffer) value;
				break;
			case 95:
				this.transformType = ((IntValue) value).value;
				break;
			case 103:
				this.values = (ObjectList) value;
				break;
			case 115:
				this.href = (CharBuffer) value;
				break;
			default:
				return super.setProperty(index, value);
		}

		this.valid = false;
		return 0;
	}

	@Override
	public final int layout() {
		this.valid = true;
		this.target = null;

		// The target is the element named after '#' in the href, or else the parent element.
		if (this.href != null && this.href.length > 0 && this.document != null && this.document.root != null) {
			int dot = href.indexOf('#', 0);
			if (dot != -1) {
				CharBuffer key = href.substring(dot + 1);
				this.target = Element.find(this.document.root, key);
			}
		} else {
			this.target = this.parent;
		}
		if (this.target == null) {
			return 2;
		}
		// Types 3 and 4 always get attributeName 94 (transform), so they never fail the unset check below.
		if (this.type == 3 || this.type == 4) {
			this.attributeName = 94;
		}
		if (this.attributeName == 127) {
			return 2;
		}
		if (!Constants.supports(this.target.type)) {
			return 2;
		}

		// A zero value kind means the attribute is not valid for the target's type.
		this.valueKind = Constants.valueKind(this.target.type, this.attributeName);
		if (this.valueKind == 0) {
			return 2;
		}

		this.kind = mapKind(this.type, this.valueKind);
		if (this.kind == 0) {
			return 2;
		}

		Matcher parser = new Matcher();

		this.keyValues = null;
		// Null values are skipped, so keyValues can be shorter than values and their indices
		// need not line up.
		if (this.values != null && this.values.size > 0) {
			this.keyValues = new ObjectList(this.values.size);
			for (int i = 0; i < values.size; i++) {
				CharBuffer value = (CharBuffer) values.items[i];
				if (value != null) {
					Object result = evaluate(parser, value.chars, value.length);
					this.keyValues.add(result);
				}
			}
		}

		// Results of from, by and to are not kept.
		if (this.from != null && this.from.length > 0) {
			evaluate(parser, this.from.chars, this.from.length);
		}

		if (this.by != null && this.by.length > 0) {
			evaluate(parser, this.by.chars, this.by.length);
		}

		if (this.to != null && this.to.length > 0) {
			evaluate(parser, this.to.chars, this.to.length);
		}

		// Replaces keyValues only when resolveMotionPath finds a path or a named shape;
		// otherwise they stay.
		if (this.type == 3) {
			resolveMotionPath();
		}

		return 0;
	}

	private Object evaluate(final Matcher parser, final char[] text, final int length) {
		// The 32 spare chars hold the type name plus two parentheses, so a name longer than 30
		// overflows. For example, a 10-char name and 5-char text fill 17 of 37.
		final char[] buf = new char[length + 32];

		switch (this.type) {
			case 3:
				return parser.parsePath(text, length);
			case 4: {
				// wraps the text as "<transform type>(<text>)"
				char[] name = Constants.keywords[this.transformType];
				int k = name.length;
				int pos = 0, at = 0;
				while (k-- > 0) {
					buf[pos++] = name[at++];
				}
				buf[pos++] = '(';
				k = length;
				at = 0;
				while (k-- > 0) {
					buf[pos++] = text[at++];
				}
				buf[pos++] = ')';
				// Only the first compiled item is returned.
				return parser.parseTransforms(buf, pos).items[0];
			}
			default:
				final Object result = parser.match(this.target.type, this.attributeName, text, length, 0);
				return result;
		}
	}

	/**
	 * The path attribute takes precedence. Otherwise the text after the first '#' in the first
	 * type-22 child names an element that must be a PathShape.
	 */
	private void resolveMotionPath() {
		if (this.path != null) {
			this.keyValues = Path.collect(this.path);
			return;
		}
		int len = this.children.size;
		TextNode textNode = null;

		// Find the first mpath child
		for (int i = 0; i < len; ++i) {
			Element element = (Element) this.children.items[i];
			if (element == null) {
				continue;
			}
			if (element.type == 22) {
				textNode = (TextNode) element;
				break;
			}
		}

		if (textNode == null || textNode.href == null) {
			return;
		}

		int dot = textNode.href.indexOf('#', 0);
		if (dot == -1) {
			return;
		}
		CharBuffer key = textNode.href.substring(dot + 1);

		PathShape shape = (PathShape) Element.find(this.document.root, key);

		if (shape == null || shape.path == null) return;

		this.keyValues = Path.collect(shape.path);
	}

	/**
	 * 0 means unsupported. Value kind 11 maps only for types 3 and 4, and unlisted kinds give 0.
	 */
	private static int mapKind(final int type, final int valueKind) {
		int out = 0;
		switch (valueKind) {
			case 1:
				out = 1;
				break;
			case 2:
			case 3:
			case 9:
			case 14:
				out = 3;
				break;
			case 4:
				out = 2;
				break;
			case 6:
				out = 5;
				break;
			case 8:
				out = 6;
				break;
			case 11:
				if (type == 4) {
					out = 4;
				} else {
					if (type == 3) {
						out = 7;
					}
				}
				break;
		}

		return out;
	}
}
