/*
 * Collects the resolved src URL of each script tag in stream order; inline scripts without src are
 * skipped. A malformed URL is logged at debug level and dropped, and any other failure aborts with
 * a ParseException2.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseException2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ScriptParserFilter extends AbstractUrlParserFilter {

  private List<URL> urls = new ArrayList<URL>();

  public ScriptParserFilter () {
    super();
  }

  public ScriptParserFilter (URL rootUrl) {
    super();
    this.setRootURL(rootUrl);
  }

  @Override
  public void filter (Object element) throws ParseException2 {

    super.filter(element);

    if ((element instanceof HtmlTag) == false) {
      return;
    }

    HtmlTag tag = (HtmlTag) element;

    // Unlike the other filters this does not check isSpecial, so any script tag that carries src
    // is taken.
    if (tag.isScript() == false) {
      return;
    }

    String srcAttr  = tag.getAttribute("src");

    if (srcAttr == null) {
      return;
    }

    addScript(srcAttr);
  }

  /**
   * Each occurrence is added, so a script included twice appears twice in the list.
   */
  private void addScript (String path) throws ParseException2 {
    try {
      URL resolvedUrl = resolveUrl(path);
      urls.add(resolvedUrl);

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
  
  public List<URL> getURLs() {
    return urls;
  }
}
