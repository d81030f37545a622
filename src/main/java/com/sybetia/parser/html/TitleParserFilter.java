/*
 * Keeps the trimmed text of a non-special title tag, which is the text the parser read up to the
 * next '<'. A later title tag overwrites an earlier one, and getTitle returns null until one is
 * seen.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseException2;

public class TitleParserFilter extends AbstractUrlParserFilter {

  private String title;

  public TitleParserFilter () {
    super();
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

    if (tag.isTitle() == false) {
      return;
    }

    this.title = tag.getText();

    if (title != null) {
      title = title.trim();
    }
  }

  public String getTitle () {
    return title;
  }
}
