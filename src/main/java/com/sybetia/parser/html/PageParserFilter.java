/*
 * Collects outgoing links from non-special anchors (href), frames (src) and areas (href), each
 * resolved and stored as an HtmlLink. Only anchors pass through the scheme checks and carry text;
 * frames and areas get null text. Malformed URLs are logged at debug level and dropped, while
 * other failures abort with a ParseException2.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseException2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PageParserFilter extends AbstractUrlParserFilter {

  private List<HtmlLink> links = new ArrayList<>();

  public PageParserFilter () {
    super();
  }

  public PageParserFilter (URL url) {
    super();
    this.setRootURL(url);
  }

  @Override
  public void filter (Object element) throws ParseException2 {

    super.filter(element);

    if ((element instanceof HtmlTag) == false) {
      return;
    }

    HtmlTag tag = (HtmlTag) element;

    if (tag.isSpecial()) {
      return;
    }

    if (tag.isAnchor()) {
      String hrefAttr = tag.getAttribute("href");
      if (hrefAttr == null) {
        return;
      }

      hrefAttr = hrefAttr.trim();

      // "mailto" is rejected anywhere in the href; irc, news and feed only as leading schemes.
      if (hrefAttr.indexOf("mailto") != -1) {
        return;
      }

      if (hrefAttr.startsWith("irc://")) {
        return;
      }

      if (hrefAttr.startsWith("news://")) {
        return;
      }

      if (hrefAttr.startsWith("feed://")) {
        return;
      }

      // The text is what the parser read after the opening tag up to the next '<', so '<a
      // href="x"><b>Home</b></a>' yields empty text, not "Home".
      String anText = tag.getText();

      if (anText != null) {
        anText = anText.trim();
      }

      addLink (hrefAttr, anText);
    }

    else if (tag.isFrame()) {
      String frSource  = tag.getAttribute("src");
      if (frSource == null) {
        return;
      }

      addLink (frSource, null);
    }

    else if (tag.isArea()) {
      String areaHref  = tag.getAttribute("href");
      if (areaHref == null) {
        return;
      }
      addLink (areaHref, null);
    }
  }

  private void addLink (String path, String text) throws ParseException2 {
    try {
      URL resolvedUrl = resolveUrl(path);

      links.add(new HtmlLink (resolvedUrl, text));

      if (logger.isDebugEnabled()) {
        logger.debug("addPage - ResolvedURL: " + resolvedUrl.toString() + " root: " + getDocumentUrl() + " path: " + path);
      }

    } catch (MalformedURLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Failure parsing URL: ", e);
      }
    } catch (Exception e) {
      throw new ParseException2 ("Failure parsing URL: " + path, e);
    }

  }

  public List<HtmlLink> getLinks() {
    return links;
  }
}
