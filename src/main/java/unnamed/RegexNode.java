package unnamed;

public final class RegexNode extends Element {

	static {
		final char[][] directives = { ".begin".toCharArray(), ".end".toCharArray(), ".repeat".toCharArray() };
	}

	public CharBuffer prefix;
	public int anchor;
	public int dotChar;
	public int hashChar;

	public int digitLimit;
	public ObjectList patterns;
	public ObjectList classes;
	public ObjectList ranges;
	public CharBuffer suffix;
	public CharBuffer tail;
	public CharBuffer head;
	public Attributes leftBound, rightBound;
	public Attributes minBound, maxBound;
	public Attributes lowBound;
	public int selector;

	public int mode;
	public Attributes countRange;
	public int limit;

	public int tableIndex;

	public Path source;

	public ObjectList alternatives;
	public int variant;
	public int baseValue;

	// resolved runtime state
	public int kind;
	public Element resolved;
	public int groupId;
	public ObjectList captures;

	public RegexNode() {
		prefix = null;
		// 127 marks the anchor as unset; compile fails on it unless type 3 or 4 overrides it.
		anchor = 127;
		dotChar = 46;
		hashChar = 35;
		digitLimit = 30;
		patterns = null;
		classes = null;
		ranges = null;
		head = null;
		tail = null;
		suffix = null;
		leftBound = new Attributes(1, 0);
		minBound = new Attributes();
		rightBound = new Attributes();
		maxBound = new Attributes(1, 0);
		lowBound = new Attributes();
		selector = 9;
		countRange = new Attributes(2, 0);
		limit = 44;
		mode = 0;
		tableIndex = 56;
		source = null;
		alternatives = null;
		variant = 0;
		baseValue = 18;
	}

	/**
	 * Deep copy of buffers, lists, paths and attributes; resolved state is left at defaults until
	 * compile. List items must be CharBuffer, IntValue or Path as cast, or a ClassCastException
	 * follows.
	 */
	private RegexNode(final RegexNode n) {
		super(n);
		if (n.prefix != null) {
			prefix = new CharBuffer(n.prefix.chars);
		}
		anchor = n.anchor;
		dotChar = n.dotChar;
		hashChar = n.hashChar;
		digitLimit = n.digitLimit;
		if (n.patterns != null) {
			final int size = n.patterns.size;
			patterns = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final CharBuffer sb = (n.patterns.items[i] == null) ? null
					: new CharBuffer(((CharBuffer) n.patterns.items[i]).chars);
				patterns.add(sb);
			}
		}
		if (n.classes != null) {
			final int size = n.classes.size;
			classes = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final IntValue o = new IntValue(((IntValue) n.classes.items[i]).value);
				classes.add(o);
			}
		}
		if (n.ranges != null) {
			final int size = n.ranges.size;
			ranges = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final Path p = new Path((Path) n.ranges.items[i]);
				ranges.add(p);
			}
		}
		if (n.suffix != null) {
			suffix = new CharBuffer(n.suffix.chars);
		}
		if (n.tail != null) {
			tail = new CharBuffer(n.tail.chars);
		}
		if (n.head != null) {
			this.head = new CharBuffer(n.head.chars);
		}
		leftBound = new Attributes(n.leftBound);
		minBound = new Attributes(n.minBound);
		rightBound = new Attributes(n.rightBound);
		maxBound = new Attributes(n.maxBound);
		lowBound = new Attributes(n.lowBound);
		selector = n.selector;
		countRange = new Attributes(n.countRange);
		limit = n.limit;
		mode = n.mode;
		tableIndex = n.tableIndex;
		if (n.source != null) {
			source = new Path(n.source);
		}
		if (n.alternatives != null) {
			final int size = n.alternatives.size;
			alternatives = new ObjectList(size);
			for (int i = 0; i < size; ++i) {
				final IntValue o = new IntValue(((IntValue) n.alternatives.items[i]).value);
				alternatives.add(o);
			}
		}
		variant = n.variant;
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
				this.hashChar = ((IntValue) value).value;
				break;
			case 2:
				this.dotChar = ((IntValue) value).value;
				break;
			case 6:
				this.anchor = ((IntValue) value).value;
				break;
			case 11:
				this.leftBound = (Attributes) value;
				break;
			case 12:
				this.head = (CharBuffer) value;
				break;
			case 13:
				this.digitLimit = ((IntValue) value).value;
				break;
			case 23:
				this.rightBound = (Attributes) value;
				break;
			case 24:
				this.minBound = (Attributes) value;
				break;
			case 25:
				this.limit = ((IntValue) value).value;
				break;
			case 34:
				this.suffix = (CharBuffer) value;
				break;
			case 47:
				this.alternatives = (ObjectList) value;
				break;
			case 48:
				this.ranges = (ObjectList) value;
				break;
			case 49:
				this.classes = (ObjectList) value;
				break;
			case 52:
				this.lowBound = (Attributes) value;
				break;
			case 53:
				this.maxBound = (Attributes) value;
				break;
			case 61:
				this.source = (Path) value;
				break;
			case 66:
				this.mode = ((IntValue) value).value;
				break;
			case 67:
				this.countRange = (Attributes) value;
				break;
			case 70:
				this.selector = ((IntValue) value).value;
				break;
			case 71:
				this.variant = ((IntValue) value).value;
				break;
			case 93:
				this.tail = (CharBuffer) value;
				break;
			case 95:
				this.tableIndex = ((IntValue) value).value;
				break;
			case 103:
				this.patterns = (ObjectList) value;
				break;
			case 115:
				this.prefix = (CharBuffer) value;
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
		this.resolved = null;

		// The target is the element named after '#' in the prefix, or else the parent element.
		if (this.prefix != null && this.prefix.length > 0 && this.document != null && this.document.root != null) {
			int dot = prefix.indexOf('#', 0);
			if (dot != -1) {
				CharBuffer key = prefix.substring(dot + 1);
				this.resolved = Element.find(this.document.root, key);
			}
		} else {
			this.resolved = this.parent;
		}
		if (this.resolved == null) {
			return 2;
		}
		// Types 3 and 4 always get anchor 94, so they never fail the unset check below.
		if (this.type == 3 || this.type == 4) {
			this.anchor = 94;
		}
		if (this.anchor == 127) {
			return 2;
		}
		if (!Constants.supports(this.resolved.type)) {
			return 2;
		}

		// A zero group means the anchor is not valid for the resolved type.
		this.groupId = Constants.lookup(this.resolved.type, this.anchor);
		if (this.groupId == 0) {
			return 2;
		}

		this.kind = mapKind(this.type, this.groupId);
		if (this.kind == 0) {
			return 2;
		}

		Matcher context = new Matcher();

		this.captures = null;
		// Null patterns are skipped, so captures can be shorter than patterns and their indices
		// need not line up.
		if (this.patterns != null && this.patterns.size > 0) {
			this.captures = new ObjectList(this.patterns.size);
			for (int i = 0; i < patterns.size; i++) {
				CharBuffer pattern = (CharBuffer) patterns.items[i];
				if (pattern != null) {
					Object result = evaluate(context, pattern.chars, pattern.length);
					this.captures.add(result);
				}
			}
		}

		// Results of suffix, head and tail are not kept.
		if (this.suffix != null && this.suffix.length > 0) {
			evaluate(context, this.suffix.chars, this.suffix.length);
		}

		if (this.head != null && this.head.length > 0) {
			evaluate(context, this.head.chars, this.head.length);
		}

		if (this.tail != null && this.tail.length > 0) {
			evaluate(context, this.tail.chars, this.tail.length);
		}

		// Replaces pattern captures only when resolveCaptures finds a source or a named shape;
		// otherwise they stay.
		if (this.type == 3) {
			resolveCaptures();
		}

		return 0;
	}

	private Object evaluate(final Matcher context, final char[] text, final int length) {
		// The 32 spare chars hold the table name plus two parentheses, so a name longer than 30
		// overflows. For example, a 10-char name and 5-char text fill 17 of 37.
		final char[] buf = new char[length + 32];

		switch (this.type) {
			case 3:
				return context.match(text, length);
			case 4: {
				// wraps the text as "<table name>(<text>)"
				char[] path = Constants.tables[this.tableIndex];
				int k = path.length;
				int pos = 0, from = 0;
				while (k-- > 0) {
					buf[pos++] = path[from++];
				}
				buf[pos++] = '(';
				k = length;
				from = 0;
				while (k-- > 0) {
					buf[pos++] = text[from++];
				}
				buf[pos++] = ')';
				// Only the first compiled item is returned.
				return context.compile(buf, pos).items[0];
			}
			default:
				final Object result = context.match(this.resolved.type, this.anchor, text, length, 0);
				return result;
		}
	}

	/**
	 * The source path takes precedence. Otherwise the text after the first '#' in the first
	 * type-22 child names an element that must be a PathShape.
	 */
	private void resolveCaptures() {
		if (this.source != null) {
			this.captures = Path.collect(this.source);
			return;
		}
		int len = this.children.size;
		TextNode textNode = null;

		// Find the first text child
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

		if (textNode == null || textNode.text == null) {
			return;
		}

		int dot = textNode.text.indexOf('#', 0);
		if (dot == -1) {
			return;
		}
		CharBuffer key = textNode.text.substring(dot + 1);

		PathShape shape = (PathShape) Element.find(this.document.root, key);

		if (shape == null || shape.path == null) return;

		this.captures = Path.collect(shape.path);
	}

	/**
	 * 0 means unsupported. Group 11 maps only for types 3 and 4, and unlisted groups give 0.
	 */
	private static int mapKind(final int type, final int groupId) {
		int out = 0;
		switch (groupId) {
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
