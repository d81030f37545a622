/*
 * Splits a character stream into HtmlTag elements and passes each non-empty one to the registered
 * handlers through filterAll. parseReader calls parseElement until the input ends or no token
 * remains. parseElement reads up to the next '>' as the tag, derives its name, type and
 * attributes, then reads the text up to the next '<' as the element's text. Script, style and "!"
 * elements instead take raw tokens through readScriptBody until a closing marker. Failures surface
 * as ParseException2, and the reader is closed when parsing stops.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseException2;
import com.sybetia.parser.TokenReader;
import com.sybetia.parser.XmlTag;
import com.sybetia.util.XmlTags;

import java.io.BufferedReader;
import java.io.Reader;

public class HtmlParser extends TokenReader {

  /**
   * Requires at least one handler before any input is read; each element reaches all handlers
   * before the next one is parsed.
   */
  @Override
  public void parseReader(Reader stream) throws ParseException2 {

    BufferedReader bufReader = null;
    HtmlTag element = null;

    try {
      if (getHandlers().size() == 0) {
        throw new IllegalStateException("Must have at least one ParserFilter defined");
      }

      resetInput();
      bufReader = new BufferedReader(stream);

      while (true) {

        if (isEndOfInput() == true) {
          break;
        }

        element = parseElement(bufReader);

        if (element == null) {
          break;
        }

        if (log.isDebugEnabled()) {
          log.debug(element.toString());
        }

        // An element with neither name nor text is dropped and never filtered.
        if (element.getName().length() > 0 || element.getText().length() > 0) {
          filterAll(element);
        }
      }
    } catch (ParseException2 pe) {
      // A ParseException2 passes through unwrapped, so its message is not wrapped a second time.
      throw pe;
    } catch (Throwable e) {

      StringBuffer errMsg = new StringBuffer();
      errMsg.append("Error processing element: ");

      // If parseElement throws, element still holds the previous element, so the message names the
      // last element parsed successfully.
      if (element != null) {
        errMsg.append(element.toString());
      }

      throw new ParseException2(errMsg.toString(), e);

    } finally {
      // A failure to close throws from finally, which replaces any exception already on its way
      // out.
      if (bufReader != null) {
        try {
          bufReader.close();
        } catch (Exception ex) {
          throw new ParseException2("Error closing stream", ex);
        }
      }
    }
  }

  protected HtmlTag parseElement(Reader stream) throws ParseException2 {

    HtmlTag elem = null;

    try {
      // Returns null for a null or empty token, which ends the loop in parseReader.
      String tag = readToken(stream, '>', true, true, true);

      if (tag == null) {
        return null;
      }

      if (tag.length() == 0) {
        return null;
      }

      elem = new HtmlTag();

      // The first token of the input still holds its '<'. One that opens a comment or a
      // "<!DOCTYPE" drops it and goes on as the '!' tokens after it do.
      if (tag.startsWith("<!")) {
        tag = tag.substring(1);
      }

      // Text before the token's last '<' (after a script body, say) is discarded. A comment
      // token keeps any '<' it holds.
      int end = tag.lastIndexOf('<');

      if (end > 0 && tag.charAt(0) != '!') {
        tag = tag.substring(end);
      }

      // Attributes are parsed only for tags that contain a space and do not start with '!'; for
      // example '<a href="x">' gets its href, while "<br>" gets none.
      int excl = tag.indexOf("!");
      int sp   = tag.indexOf(" ");

      if (sp != -1 && excl != 0) {
        elem.setAttributes(XmlTags.parseAttributes(tag, true));
      }

      int index = 0;

      if (tag.charAt(0) == '<') {
        index = 1;
      }

      if (tag.charAt(index) == '/') {
        index++;
        // closing tag
        elem.setType(XmlTag.TYPE_CLOSE);
      }

      end = -1;

      // For a '!' token the name normally stops after the '!': "!-- a -->" becomes a comment named
      // "!". "!DOCTYPE html>" has a space and no "!--", so it is named "!DOCTYPE".
      if (excl == 0) {
        end = 1;
        if (tag.indexOf("-->") != -1) {
          // comment
          elem.setType(XmlTag.TYPE_COMMENT);
        } else if (tag.charAt(1) == '>') {
          elem.setType(XmlTag.TYPE_COMMENT);
        } else if (sp != -1 && !tag.startsWith("!--")) {
          // A comment that goes on past this token keeps the name "!" and is read raw below.
          end = sp;
        }
      } else if (sp != -1) {
        end = sp;
      } else {
        // Without a space the name ends at "/>", which also marks the tag as self-closing, so
        // "<br/>" is named "br"; otherwise it ends at ">" or at the end of the token.
        end = tag.indexOf("/>");
        if (end == -1) {
          end = tag.indexOf(">");
          if (end == -1) {
            end = tag.length();
          }
        } else {
          // self-closing tag
          elem.setType(XmlTag.TYPE_EMPTY);
        }
      }

      String name = tag.substring(index, end);
      elem.setName(name);

      // Non-special script, style and "!" elements take their content raw, because it may hold '<'
      // characters that would otherwise be split into tags.
      if (elem.nameEquals("script") && !elem.isSpecial()) {
        readScriptBody(elem, stream);
      } else if (elem.nameEquals("style") && !elem.isSpecial()) {
        readScriptBody(elem, stream);
      } else if (elem.nameEquals("!") && !elem.isSpecial()) {
        readScriptBody(elem, stream);
      } else {
        // Other elements take the text up to the next '<', so "<b>Hi</b>" gives "b" the text "Hi".
        String text = readToken(stream, '<', false, true, true);
        if (text != null && text.length() > 0) {
          elem.setText(text);
        }
      }

    } catch (Exception pe) {
      throw new ParseException2("Error getting next element.", pe);
    }

    return elem;
  }

  /**
   * Appends tokens ending at '>' until one contains "</script", "</style" or "-->" in any letter
   * case. Example: the token "x=1;</script>" gives the text "x=1;". If the input ends before a
   * marker appears, neither the text nor the type is set.
   */
  private void readScriptBody (HtmlTag elem, Reader stream) throws ParseException2 {

    StringBuffer body = new StringBuffer();

    try {

      String token = readToken(stream, '>', true, true, true);

      while (token != null) {

        body.append(token);

        token = token.toLowerCase();

        if (token.indexOf("</script") != -1 || token.indexOf("</style") != -1 || token.indexOf("-->") != -1) {
          break;
        }

        token = readToken(stream, '>', true, true, true);
      }

      // The markers are searched in a fixed order, "</script" first, then "</style", then "-->",
      // and the last occurrence of the first one found marks the end of the body.
      String bodyStr = body.toString().toLowerCase();

      int endIndex = bodyStr.lastIndexOf("</script");

      if (endIndex == -1) {
        endIndex = bodyStr.lastIndexOf("</style");
      }

      if (endIndex == -1) {
        endIndex = bodyStr.lastIndexOf("-->");
      }

      if (endIndex != -1) {
        bodyStr = body.substring(0, endIndex);
        elem.setText (bodyStr);
        elem.setType(XmlTag.TYPE_EMPTY);
      }
    } catch (Exception e) {
      throw new ParseException2("Error parsing script: " + body.toString(), e);
    }
  }
}
