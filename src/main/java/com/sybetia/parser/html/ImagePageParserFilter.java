/*
 * Collects pairs of a link target and the image shown inside that link, such as thumbnails that
 * lead to other pages. filter remembers the last non-special anchor. Each later non-special img
 * with a src is resolved together with that anchor's href and stored in imagePages. By default
 * only targets on the document's host are kept. The pairing relies on the handler receiving tags
 * in document order, as HtmlParser delivers them.
 */
package com.sybetia.parser.html;

import com.sybetia.image.ImageUtils;
import com.sybetia.parser.ParseException2;
import com.sybetia.util.StringUtils;
import com.sybetia.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImagePageParserFilter extends AbstractUrlParserFilter {

  private List<UrlLocationPair> imagePages = new ArrayList<>();

  /**
   * Set by a non-special anchor and cleared by a special one; it is not cleared after pairing, so
   * several images inside one anchor all pair with the same href.
   */
  private HtmlTag lastAnchor;

  private boolean forceMatchHostRoot = true;

  public ImagePageParserFilter () {
    super();
  }

  public ImagePageParserFilter (URL url) {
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

    if (tag.isAnchor()) {
      if (tag.isSpecial()) {
        lastAnchor = null;
      } else {
        lastAnchor = tag;
      }
    }

    if (tag.isSpecial()) {
      return;
    }

    if (tag.isImg()) {
      if (lastAnchor == null) {
        return;
      }

      String hrefAttr = lastAnchor.getAttribute("href");
      if (hrefAttr == null) {
        return;
      }

      hrefAttr = hrefAttr.trim();

      // "mailto" is rejected anywhere in the href, whereas irc, news and feed are rejected only as
      // leading schemes.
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

      // A link that ImageUtils reports as pointing at an image is not a page, so no pair is made.
      if (ImageUtils.isImageUrl(hrefAttr) == true) {
        return;
      }

      String imgAttr     = tag.getAttribute("src");
      String widthAttr   = tag.getAttribute("width");
      String heightAttr  = tag.getAttribute("height");

      // An image without src (lazy loaded) has nothing to pair with the target.
      if (imgAttr == null) {
        return;
      }

      addImagePage (hrefAttr, imgAttr, widthAttr, heightAttr);
    }
  }

  /**
   * Both paths are resolved through resolveUrl before the host is compared with getDocumentUrl.
   * Width and height become Integers only when StringUtils.isNumeric accepts them and stay null
   * otherwise, so "120" gives 120. A MalformedURLException only drops this pair, while any other
   * failure aborts parsing with a ParseException2.
   */
  private void addImagePage (String url, String img, String width, String height) throws ParseException2 {
    try {
      URL resolvedUrl = resolveUrl(url);
      URL resolvedImg = resolveUrl(img);

      if (forceMatchHostRoot && UrlUtils.isSameHost(resolvedUrl, getDocumentUrl()) == false) {
        return;
      }

      Integer iwidth  = null;
      Integer iheight = null;

      if (width != null && StringUtils.isNumeric(width)) {
        iwidth = new Integer(width);
      }

      if (height != null && StringUtils.isNumeric(height)) {
        iheight = new Integer(height);
      }

      TagLocation imageLocation = new TagLocation (resolvedImg, iwidth, iheight);
      imagePages.add(new UrlLocationPair(resolvedUrl, imageLocation));

      if (logger.isDebugEnabled()) {
        logger.debug("addPage - ResolvedURL: " + resolvedUrl.toString() + " root: " + getDocumentUrl() + " path: " + url);
      }

    } catch (MalformedURLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Failure parsing URL: ", e);
      }
    } catch (Exception e) {
      throw new ParseException2 ("Failure parsing URL: " + url, e);
    }
  }

  public List<UrlLocationPair> getImagePages () {
    return imagePages;
  }

  public boolean getForceMatchHostRoot() {
    return forceMatchHostRoot;
  }

  public void setForceMatchHostRoot(boolean forceMatchHostRoot) {
    this.forceMatchHostRoot = forceMatchHostRoot;
  }
}
