/*
 * Holds one line of a configuration file: a comment, a key with its value, or raw bytes copied
 * from the file. FileConfig builds key lines with parse and writes lines back with toText or
 * toBytes. Values that are not verbatim are unescaped on parse and escaped on output, so the value
 * field holds plain text between the two.
 */
package unnamed;

class ConfigLine
{
	public boolean comment;
	public boolean verbatim;
	public String key;
	public String value;
	public byte[] rawBytes;
	final FileConfig owner;

	public ConfigLine(FileConfig parent)
	{
		this.comment = false;
		this.verbatim = false;
		this.key = "";
		this.value = "";
		this.rawBytes = null;
		
		this.owner = parent;
		
		this.key = "";
		this.value = "";
		this.comment = false;
	}
	
	public ConfigLine(FileConfig parent, String key, String value)
	{
		this.comment = false;
		this.verbatim = false;
		this.key = "";
		this.value = "";
		this.rawBytes = null;
		
		this.owner = parent;
		
		this.comment = false;
		this.key = new String(key);
		this.value = new String(value);
	}

	/**
	 * Copies the first length bytes so that toBytes writes the line back byte for byte; such lines
	 * count as comments.
	 */
	public ConfigLine(FileConfig parent, byte[] bytes, int length)
	{
		this.comment = false;
		this.verbatim = false;
		this.key = "";
		this.value = "";
		this.rawBytes = null;
		
		this.owner = parent;
		
		this.comment = true;
		this.rawBytes = new byte[length];
		for (int i = 0; i < length; i++) {
			this.rawBytes[i] = bytes[i];
		}
	}
	
	public void parse(String text)
	{
		if (text.trim().startsWith("#")) {
			this.comment = true;
			this.value = text;
			return;
		}
		// Only the first colon separates key from value; the other parts are rejoined with colons.
		// Each part is trimmed, so 'a: x : y' gives key 'a' and value 'x:y'. A line made only of
		// colons splits into no parts and is rejected below.
		String[] strings = text.split(":");
		
		if (strings.length == 1)
		{
			this.key = strings[0].trim();
			this.value = "";
		}
		else if (strings.length == 2)
		{
			this.key = strings[0].trim();
			this.value = strings[1].trim();
		}
		else if (strings.length > 2)
		{
			this.key = strings[0].trim();
			this.value = "";
			
			for (int i = 1; i < strings.length; i++)
			{
				if (i > 1) {
					this.value += ":";
				}
				
				this.value += strings[i].trim();
			}
		}
		else {
			throw new IllegalArgumentException("Nieprawid\u0142owa linia parametru: " + text);
		}
		// a leading '$' marks a value stored without character escaping
		if (this.value.startsWith("$"))
		{
			this.verbatim = true;
			try
			{
				this.value = this.value.substring(1);
			}
			catch (RuntimeException e)
			{
				this.value = "";
			}
		}
		
		if (!this.verbatim) {
			this.value = CharEscaper.unescape(this.value);
		}
	}
	
	public String toText()
	{
		if (this.comment) {
			return new String(this.value);
		}
		
		if (this.verbatim) {
			return new String(this.key + ": $" + this.value);
		}
		return new String(this.key + ": " + CharEscaper.escape(this.value));
	}
	
	/**
	 * Raw lines come back unchanged. Other lines are encoded with the platform default charset,
	 * unlike toText, whose text FileConfig encodes as US-ASCII.
	 */
	public byte[] toBytes()
	{
		if (this.rawBytes != null) {
			return this.rawBytes;
		}
		
		if (this.verbatim) {
			return new String(this.key + ": $" + this.value).getBytes();
		}
		
		return new String(this.key + ": " + CharEscaper.escape(this.value)).getBytes();
	}
}
