/*
 * Converts text to and from a backslash form that fits in ASCII: escape turns eighteen non-ASCII
 * letters into a backslash followed by an ASCII letter and doubles each backslash, and unescape
 * reverses both. The two must keep the same letter table, because values written with escape are
 * read back with unescape. Both return null for null input.
 */
package unnamed;

class CharEscaper
{
  /**
   * Copies each character, replacing a backslash or a mapped letter with its two-character code.
   * All other characters, including other non-ASCII ones, pass through unchanged. For example, a
   * backslash followed by 'n' becomes three characters (two backslashes and 'n'), so unescape
   * cannot mistake it for a mapped letter.
   */
  static String escape(String original)
  {
    if (original == null)
      return null;
    String result = "";
    for (int i = 0; i < original.length(); i++) {
      switch (original.charAt(i)) {
      case '\\':
        result = result + "\\\\";
        break;
      case '\u00d3':
        result = result + "\\O";
        break;
      case '\u00f3':
        result = result + "\\o";
        break;
      case '\u0104':
        result = result + "\\A";
        break;
      case '\u0105':
        result = result + "\\a";
        break;
      case '\u0106':
        result = result + "\\C";
        break;
      case '\u0107':
        result = result + "\\c";
        break;
      case '\u0118':
        result = result + "\\E";
        break;
      case '\u0119':
        result = result + "\\e";
        break;
      case '\u0141':
        result = result + "\\L";
        break;
      case '\u0142':
        result = result + "\\l";
        break;
      case '\u0143':
        result = result + "\\N";
        break;
      case '\u0144':
        result = result + "\\n";
        break;
      case '\u015a':
        result = result + "\\S";
        break;
      case '\u015b':
        result = result + "\\s";
        break;
      case '\u0179':
        result = result + "\\X";
        break;
      case '\u017a':
        result = result + "\\x";
        break;
      case '\u017b':
        result = result + "\\Z";
        break;
      case '\u017c':
        result = result + "\\z";
        break;
      default: 
        result = result + original.charAt(i);
        break;
      }
      
    }
    return result;
  }
  
  /**
   * Reads a backslash and the character after it as one code. A letter from the table gives its
   * non-ASCII letter, and any other character, such as a second backslash, is kept as itself. A
   * backslash before 'n' therefore yields the mapped letter, not a newline. A backslash at the
   * very end is dropped, and the text built so far is returned.
   */
  static String unescape(String original)
  {
    if (original == null)
      return null;
    String result = "";
    for (int i = 0; i < original.length(); i++) {
      if (original.charAt(i) == '\\') {
        i++;
        if (i >= original.length()) return result;
        switch (original.charAt(i)) {
        case 'A':
          result = result + "\u0104";
          break;
        case 'C':
          result = result + "\u0106";
          break;
        case 'E':
          result = result + "\u0118";
          break;
        case 'L':
          result = result + "\u0141";
          break;
        case 'N':
          result = result + "\u0143";
          break;
        case 'O':
          result = result + "\u00d3";
          break;
        case 'S':
          result = result + "\u015a";
          break;
        case 'X':
          result = result + "\u0179";
          break;
        case 'Z':
          result = result + "\u017b";
          break;
        case 'a':
          result = result + "\u0105";
          break;
        case 'c':
          result = result + "\u0107";
          break;
        case 'e':
          result = result + "\u0119";
          break;
        case 'l':
          result = result + "\u0142";
          break;
        case 'n':
          result = result + "\u0144";
          break;
        case 'o':
          result = result + "\u00f3";
          break;
        case 's':
          result = result + "\u015b";
          break;
        case 'x':
          result = result + "\u017a";
          break;
        case 'z':
          result = result + "\u017c";
          break;
        default:
          result = result + original.charAt(i);
          break;
        }
      }
      else {
        result = result + original.charAt(i);
      }
    }
    return result;
  }
}
