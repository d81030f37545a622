/*
 * Collects image URLs from a tag stream: the background attribute of any tag, and the src of img
 * and input tags. When skipAnchorThumbs is set, an image inside a link to an image file is
 * recorded as the link target instead, giving the full-size image rather than the thumbnail. The
 * last non-special anchor is tracked across calls, so this relies on document order. addImage
 * drops paths without a usable extension.
 */
package com.sybetia.parser.html;

import com.sybetia.image.ImageUtils;
import com.sybetia.parser.ParseException2;
import com.sybetia.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageParserFilter extends AbstractUrlParserFilter {

  private List<TagLocation> images = new ArrayList<>();
  private HtmlTag lastAnchor;
  /**
   * False unless a constructor or the setter turns it on.
   */
  private boolean skipAnchorThumbs;

  public ImageParserFilter () {
    super();
  }

  public ImageParserFilter (boolean skipAnchorThumbs) {
    super();

    this.skipAnchorThumbs = skipAnchorThumbs;
  }

  public ImageParserFilter (URL url, boolean skipAnchorThumbs) {
    super();

    this.setRootURL(url);
    this.skipAnchorThumbs = skipAnchorThumbs;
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

    // A background attribute takes precedence: a tag that has one is not checked for src.
    String bgAttr = tag.getAttribute("background");

    if (bgAttr != null) {
      String widthAttr   = tag.getAttribute("width");
      String heightAttr  = tag.getAttribute("height");

      addImage (bgAttr, widthAttr, heightAttr);
      return;
    }

    if (tag.isImg() || tag.isInput()) {
      String srcAttr     = tag.getAttribute("src");
      String widthAttr   = tag.getAttribute("width");
      String heightAttr  = tag.getAttribute("height");

      if (srcAttr != null) {
        // Example: in '<a href="big.jpg"><img src="small.jpg" width="100">', skipping records
        // big.jpg with no size, while not skipping records small.jpg with width 100.
        if (skipAnchorThumbs) {
          if (lastAnchor != null) {
            String hrefAttr = lastAnchor.getAttribute("href");

            if (hrefAttr != null && ImageUtils.isImageUrl(hrefAttr)) {
              addImage (hrefAttr, null, null);
            } else {
              addImage (srcAttr, widthAttr, heightAttr);
            }
          } else {
            addImage (srcAttr, widthAttr, heightAttr);
          }

        } else {
          addImage (srcAttr, widthAttr, heightAttr);
        }
      }
    }

    if (tag.isAnchor() && tag.isSpecial()) {
      lastAnchor = null;
    }
  }

  private void addImage (String path, String width, String height) throws ParseException2 {
    try {
      int lastDot = path.lastIndexOf(".");

      if (lastDot == -1) {
        return;
      }

      if ((path.length() - lastDot) < 3) {
        return;
      }

      URL resolvedUrl = resolveUrl(path);

      Integer iwidth  = null;
      Integer iheight = null;

      if (width != null && StringUtils.isNumeric(width)) {
        iwidth = new Integer(width);
      }

      if (height != null && StringUtils.isNumeric(height)) {
        iheight = new Integer(height);
      }

      this.images.add(new TagLocation (resolvedUrl, iwidth, iheight));

      if (logger.isDebugEnabled()) {
        logger.debug("addImage - ResolvedURL: " + resolvedUrl.toString() + " root: " + getDocumentUrl() + " path: " + path);
      }

    } catch (MalformedURLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Failure parsing URL: ", e);
      }
    } catch (Exception e) {
      throw new ParseException2 ("Failure parsing URL: " + path, e);
    }
  }

  public List<TagLocation> getImages () {
    return images;
  }

  public boolean getSkipAnchorThumbs() {
    return skipAnchorThumbs;
  }

  public void setSkipAnchorThumbs(boolean skipAnchorThumbs) {
    this.skipAnchorThumbs = skipAnchorThumbs;
  }
}
