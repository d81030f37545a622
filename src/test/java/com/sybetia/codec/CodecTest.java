/*
 * Checks the codec package's decoders and writers against data the test builds itself. Base64,
 * uuencode and yEnc text is made here from known bytes, handed to the decoder as a reader or
 * stream, and the file each decoder writes to dir/out is read back by out() and compared.
 * ReaderInputStream is checked for UTF-8 output, for a close that returns early, and for passing
 * on source errors. XmlWriter output is parsed back with the JDK DOM parser.
 */
package com.sybetia.codec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class CodecTest {

  /**
   * JUnit gives each test a fresh directory, so the file "out" that every decoder writes never
   * holds an earlier test's bytes.
   */
  @TempDir Path dir;

  private static byte[] data(int n) {
    byte[] b = new byte[n];
    // i * 7 plus i / 256, kept to its low 8 bits: i = 37 gives 259, which is byte 3, and i = 256
    // gives 1793, which is byte 1. The i / 256 term makes each 256-byte block differ from the one
    // before it.
    for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + i / 256);
    return b;
  }

  private static BufferedReader reader(String text) {
    return new BufferedReader(new StringReader(text));
  }

  /**
   * Fails with an exception if the decoder did not create the file.
   */
  private byte[] out() throws IOException {
    return Files.readAllBytes(dir.resolve("out"));
  }

  /** A MIME body ends at the boundary line, or at a last line ending in '.'. */
  @Test
  void base64BodyDecodesToFile() throws Exception {
    byte[] data = data(1000);
    // 1000 bytes are 333 full groups plus 1 byte, so the text is 1336 characters ending in "=="
    // padding, split into 17 lines of 76 and a last line of 44.
    String body = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(data);
    String file = dir.resolve("out").toString();

    // The text starts with a blank line and the boundary is given without its dashes. The closing
    // line "--part42--" must end the data, because the byte comparison fails if "ignored" is
    // decoded too.
    assertTrue(new Base64Decoder(reader("\n" + body + "\n\n--part42--\nignored\n"), "part42").decodeFile(file));
    assertArrayEquals(data, out());
    // encodeToString adds no final newline, so ".\n" puts the '.' at the end of the last Base64
    // line itself. This constructor takes a byte stream and no boundary.
    assertTrue(new Base64Decoder(new ByteArrayInputStream((body + ".\n").getBytes())).decodeFile(file));
    assertArrayEquals(data, out());
  }

  /** uuencode by its rule: a count character, then 4 characters per 3 bytes, each value + 32. */
  private static String uuencode(byte[] b, char zero) {
    // Each full line holds 45 bytes, so its count character is 45 + 32 = 'M' and it carries 60
    // data characters.
    StringBuilder s = new StringBuilder("begin 644 data.bin\n");
    for (int i = 0; i < b.length; i += 45) {
      // For 1000 bytes this gives 22 lines of 45 and a last line of 10 bytes, whose count
      // character is 10 + 32 = '*'.
      int n = Math.min(45, b.length - i);
      s.append(uu(n, zero));
      for (int j = i; j < i + n; j += 3) {
        // Packs up to three bytes into a 24-bit value and fills missing bytes with zero. In the
        // 10-byte line the last group has one real byte and two zero bytes.
        int v = (b[j] & 255) << 16 | (j + 1 < i + n ? (b[j + 1] & 255) << 8 : 0) | (j + 2 < i + n ? b[j + 2] & 255 : 0);
        // Emits four 6-bit values, taken from bits 18, 12, 6 and 0.
        for (int k = 18; k >= 0; k -= 6) s.append(uu(v >> k & 63, zero));
      }
      s.append('\n');
    }
    // Ends with a line holding only the zero-count character, then "end".
    return s.append(uu(0, zero)).append("\nend\n").toString();
  }

  private static char uu(int v, char zero) {
    // Values 1 to 63 become characters 33 to 95. Only zero uses the chosen character: '`' is 96,
    // and ' ' is 32, which is plain v + 32.
    return v == 0 ? zero : (char) (v + 32);
  }

  private byte[] uudecode(String text) throws IOException {
    BufferedReader in = reader(text);
    // Leaves the reader on the first data line, where UUDecoder starts.
    in.readLine(); // the caller reads the begin line
    new UUDecoder(in).decodeFile(dir.resolve("out").toString());
    return out();
  }

  /** uuencode as GNU writes it, with '`' for zero. */
  @Test
  void uudecodesToFile() throws Exception {
    byte[] data = data(1000);
    // With '`' for zero, no data line contains a space.
    assertArrayEquals(data, uudecode(uuencode(data, '`')));
  }

  /** The traditional zero-count line " " ends the data; "end" was decoded as 5 more bytes. */
  @Test
  void uudecodeStopsAtSpaceCountLine() throws Exception {
    byte[] data = data(1000);
    // Here zero 6-bit values inside data lines are spaces too; data(1000) starts with byte 0, so
    // the first line's data begins with spaces.
    assertArrayEquals(data, uudecode(uuencode(data, ' ')));
  }

  /** yEnc by its rule: (byte + 42) mod 256; NUL, LF, CR and '=' become '=' and (value + 64) mod 256. */
  @Test
  void yencDecodesAllByteValues() throws Exception {
    // Builds one encoded line that holds every byte value from 0 to 255.
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b = 0; b < 256; b++) {
      // Four values need escaping: b = 214 gives 0, written as '=' '@'; b = 224 gives LF, written
      // as '=' 'J'; b = 227 gives CR, written as '=' 'M'; and b = 19 gives '=', written as '='
      // '}'. The line is therefore 260 bytes long.
      int e = (b + 42) & 255;
      if (e == 0 || e == 10 || e == 13 || e == '=') {
        line.write('=');
        e = (e + 64) & 255;
      }
      line.write(e);
    }
    byte[] all = new byte[256];
    for (int i = 0; i < 256; i++) all[i] = (byte) i;
    // decode takes one encoded line as bytes and must return all 256 values in order. The reader
    // passed to the constructor is empty.
    assertArrayEquals(all, new YEncDecoder(new StringReader("")).decode(line.toByteArray()));

    // ISO-8859-1 maps each byte to the char of the same value, so the line can be cut by byte
    // count and given to a reader as text.
    String enc = new String(line.toByteArray(), ISO_8859_1);
    // Splits the 260 characters into two lines of 130, so decodeFile must join data across lines
    // and stop at "=yend".
    String text = "=ybegin line=128 size=256 name=all.bin\r\n" + enc.substring(0, 130) + "\r\n"
        + enc.substring(130) + "\r\n=yend size=256\r\n";
    BufferedReader in = reader(text);
    // Leaves the reader on the first data line.
    in.readLine(); // the caller reads the =ybegin line
    new YEncDecoder(in).decodeFile(dir.resolve("out").toString());
    assertArrayEquals(all, out());
  }

  @Test
  void readerReadAsStream() throws Exception {
    // ü and ß are 2 bytes in UTF-8 and € is 3 bytes. With 2000 repeats the stream takes many
    // reads, and multi-byte sequences cross read boundaries.
    String text = "Grüße, € and more\n".repeat(2000);
    try (InputStream in = new ReaderInputStream(new StringReader(text), "UTF-8")) {
      assertArrayEquals(text.getBytes(UTF_8), in.readAllBytes());
    }
  }

  /** Closing after a partial read returns although the pump waits on a full pipe; a failing source is an error, not end of stream. */
  @Test
  void readerStreamClosesEarlyAndPassesOnErrors() throws Exception {
    // This constructor takes no charset. After one byte is read, most of the 100000 characters are
    // still unread when close is called.
    InputStream in = new ReaderInputStream(new StringReader("x".repeat(100000)));
    in.read();
    // Fails the test if close blocks for more than 5 seconds.
    assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), in::close);

    // Gives one 'a' on the first read and throws on every read after it.
    Reader failing = new Reader() {
      boolean sent;
      public int read(char[] b, int off, int len) throws IOException {
        if (sent) throw new IOException("disk gone");
        sent = true;
        b[off] = 'a';
        return 1;
      }
      public void close() {}
    };
    InputStream cut = new ReaderInputStream(failing);
    assertEquals('a', cut.read());
    // The source's IOException must reach the caller instead of showing as end of stream (-1).
    assertThrows(IOException.class, cut::read);
  }

  @Test
  void xmlWrittenByHandParsesBack() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The bytes are taken only after close, which is what gets the written text into the byte
    // stream.
    XmlWriter w = new XmlWriter(bytes);
    // The attribute value holds a quote, '&', '<' and '>', which the writer must escape inside the
    // attribute.
    w.openTagWithAttribute("doc", "title", "A \"quoted\" & <odd> title");
    // The em dash is non-ASCII, so the bytes the writer produces must decode to the same character
    // when the parser reads them.
    w.writeElement("text", "1 < 2 & 3 > 2 — ok");
    w.writeCDataElement("code", "if (a < b && c) {}");
    // Called with null as its second argument, it must still produce exactly one "empty" element.
    w.emptyTag("empty", null);
    w.endTag("doc");
    w.close();

    // getDocumentElement returns the root "doc" that openTagWithAttribute opened and endTag
    // closed.
    Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
    assertEquals("A \"quoted\" & <odd> title", doc.getAttribute("title"));
    assertEquals("1 < 2 & 3 > 2 — ok", doc.getElementsByTagName("text").item(0).getTextContent());
    assertEquals("if (a < b && c) {}", doc.getElementsByTagName("code").item(0).getTextContent());
    assertEquals(1, doc.getElementsByTagName("empty").getLength());
  }

  /** CDATA text holding "]]>" parses back whole. */
  @Test
  void cdataHoldingItsEndParsesBack() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XmlWriter w = new XmlWriter(bytes);
    // "a[b[0]]>c" contains "]]>", which would end a CDATA section early, so the writer must keep
    // it from closing the section.
    w.writeCDataElement("code", "a[b[0]]>c");
    w.close();
    assertEquals("a[b[0]]>c", DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement().getTextContent());
  }

  /** A cut-off article without an =yend line stops at end of input and keeps what was decoded. */
  @Test
  void yencStopsAtEndOfInputWithoutYend() throws Exception {
    assertTimeoutPreemptively(java.time.Duration.ofSeconds(5),
        () -> new YEncDecoder(new StringReader("\u008b\u008c\u008d\n\u008e")).decodeFile(dir.resolve("out").toString()));
    assertArrayEquals(new byte[] {'a', 'b', 'c', 'd'}, out());
  }
}
