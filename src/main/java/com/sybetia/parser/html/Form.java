/*
 * Gathers the tags of one HTML form in document order and derives from them a GET submission URL,
 * field counts and a guess at whether the form is a login form. addElement stores each tag, and a
 * form tag that is not special also supplies the name, action, method and enctype. The fill
 * methods write "value" attributes into the stored tag objects in place. getSubmitURL or
 * encodeQuery called after them therefore carries the filled values. The counting methods other
 * than getInputCount only look at input tags that carry a type attribute.
 */
package com.sybetia.parser.html;

import com.sybetia.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Form {

  /**
   * Every added tag goes here, special ones and the form tag included; getElements hands out this
   * same list, so changes made through it affect every other method.
   */
  private List<HtmlTag> elements = new ArrayList<>();

  /**
   * Page URL that getSubmitURL resolves the action against.
   */
  private URL url;

  private String name;
  private String method;
  private String enctype;
  private String action;

  public Form (URL url) {
    this.url = url;
  }

  public String getName () {
    return name;
  }

  public String getMethod () {
    return method;
  }

  public String getEnctype () {
    return enctype;
  }

  public String getAction () {
    return action;
  }

  /**
   * Every tag is stored, but only a non-special form tag updates the four attribute fields, and a
   * second such tag overwrites the values of the first.
   */
  public void addElement (HtmlTag t) {
    elements.add(t);

    if (t.isSpecial()) {
      return;
    }

    if (!t.isForm()) {
      return;
    }

    name    = t.getAttribute("name");
    action  = t.getAttribute("action");
    method  = t.getAttribute("method");
    enctype = t.getAttribute("enctype");
  }

  /**
   * True when any stored tag of any kind has the attribute, not only input tags.
   */
  public boolean hasAttribute(String attr) {
    for (HtmlTag t : elements) {
      if (t.hasAttribute(attr)) {
        return true;
      }
    }

    return false;
  }

  /**
   * True when hasAttributeValue(t) holds for any stored tag; hasLoginFields and isLoginForm call
   * it with "password".
   */
  public boolean hasType(String t) {
    for (HtmlTag e : elements) {
      if (e.hasAttributeValue(t)) {
        return true;
      }
    }

    return false;
  }

  public URL getSubmitURL() throws UnsupportedEncodingException, MalformedURLException, URISyntaxException {
    StringBuffer templateUrl = new StringBuffer();
    // p counts the pairs already written, so "&" goes only between pairs.
    int p = 0;

    for (HtmlTag t : elements) {
      if (t.isSpecial()) {
        continue;
      }

      if (t.isForm() ) {
        String action = t.getAttribute("action");

        if (action == null) {
          return null;
        }

        // The fields replace any query of the action, as a browser's GET submission does.
        templateUrl.append(UrlUtils.resolveUrl(url, action).toString().replaceFirst("\\?.*", ""));
        templateUrl.append("?");
      }

      else if (t.isInput() && t.hasAttribute("name")) {
        if (p > 0) {
          templateUrl.append("&");
        }

        templateUrl.append(t.getAttribute("name"));
        templateUrl.append("=");

        // A field without a value still contributes "name=" with an empty value.
        if (t.getAttribute("value") != null) {
          templateUrl.append(URLEncoder.encode(t.getAttribute("value"), "UTF-8"));
        }

        ++p;
      }
    }

    if (templateUrl.length() == 0) {
      return null;
    } else {
      return new URL(templateUrl.toString());
    }
  }

  /**
   * Needs both a text input and password evidence, where the password may come from hasType or
   * from an input whose type is "password"; a lone password field gives false.
   */
  public boolean hasLoginFields() {
    boolean pw   = false;
    boolean user = false;

    if (hasType("password")) {
      pw = true;
    }

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").equalsIgnoreCase("text")) {
          user = true;
        }

        if (t.getAttribute("type").equalsIgnoreCase("password")) {
          pw = true;
        }
      }
    }

    return pw && user;
  }

  /**
   * Passes only forms with exactly one text or password input: one password field gives true,
   * while a text field plus a password field counts 2 and gives false.
   */
  public boolean isLoginForm() {
    int textFieldCount = countTextFields(true /* include password */);

    if (textFieldCount != 1){
      return false;
    }

    boolean pw   = false;
    boolean user = false;

    if (hasType("password")) {
      pw = true;
    }

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").equalsIgnoreCase("text")) {
          user = true;
        }

        if (t.getAttribute("type").equalsIgnoreCase("password")) {
          pw = true;
        }
      }
    }

    return (pw || user);
  }

  public List<HtmlTag> getElements() {
    return elements;
  }

  /**
   * Writes only the first typed input whose name matches case-insensitively, and returns false
   * when none matches.
   */
  public boolean setFieldValue(String name, String value) {
    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("name") != null && t.getAttribute("name").equalsIgnoreCase(name)) {
          t.putAttribute("value", value);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Writes only the first input whose type is "password"; any later password fields keep their
   * value.
   */
  public boolean setPasswordValue(String password) {
    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").compareToIgnoreCase("password") == 0) {
          t.putAttribute("value", password);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Refuses forms with more than two text or password fields, and requires a password field. Every
   * text field that is empty or only whitespace then gets the username, while prefilled ones keep
   * their value. Example: a text field prefilled with "guest" plus a password field gives false,
   * even though the password has already been written.
   */
  public boolean fillLogin(String username, String password) {
    int textFieldCount = countTextFields(true /* include password */);
    if (textFieldCount > 2) {
      return false;
    }

    if (!setPasswordValue(password)) {
      return false;
    }

    // Without a username the result only holds when the password field is the only text or
    // password field; the password has already been set either way.
    if (username == null || username.length() == 0) {
      return (textFieldCount == 1);
    }

    boolean usernameSet = false;

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").compareToIgnoreCase("text") == 0) {
          if (t.getAttribute("value") != null && t.getAttribute("value").trim().length() != 0) {
            continue;
          }

          // fill every empty text field with the username
          t.putAttribute("value", username);
          usernameSet = true;
        }
      }
    }

    return usernameSet;
  }

  /**
   * Needs exactly one text or password field: a password field takes the text if there is one,
   * otherwise the first empty text field does.
   */
  public boolean fillTextField(String text) {
    int textFieldCount = countTextFields(true /* include password */);
    if (textFieldCount != 1) {
      return false;
    }

    if (setPasswordValue(text)) {
      return true;
    }

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").equalsIgnoreCase("text")) {
          if (t.getAttribute("value") != null && t.getAttribute("value").trim().length() != 0) {
            continue;
          }

          // set the first empty text field to the text
          t.putAttribute("value", text);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Counts typed inputs that are not hidden, plus every stored tag that is neither an input nor a
   * form tag. Inputs without a type are not counted at all.
   */
  public int getInputCount() {
    int p = 0;

    for (HtmlTag t : elements) {
      if (t.isInput()) {
        if (t.getAttribute("type") == null) {
          continue;
        }

        if (t.getAttribute("type").equalsIgnoreCase("hidden")) {
          continue;
        }

        ++p;
      } else if (!t.isForm()) {
        ++p;
      }
    }

    return p;
  }

  public int getHiddenCount() {
    int p = 0;

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {

        if (t.getAttribute("type").equalsIgnoreCase("hidden")) {
          ++p;
        }
      }
    }

    return p;
  }

  /**
   * Unlike getInputCount, only typed input tags count here; other tags are ignored.
   */
  public int getVisibleCount() {
    int p = 0;

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {

        if (t.getAttribute("type").compareToIgnoreCase("hidden") != 0) {
          ++p;
        }
      }
    }

    return p;
  }

  /**
   * Counts text inputs, and password inputs as well when pw is true. Example: text, password and
   * hidden inputs give 2 with pw and 1 without.
   */
  public int countTextFields(boolean pw) {
    int p = 0;

    for (HtmlTag t : elements) {
    if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").compareToIgnoreCase("hidden") != 0) {
          if (t.getAttribute("type").compareToIgnoreCase("text") == 0) {
            ++p;
          }

          if (!pw) {
            continue;
          }

          if (t.getAttribute("type").compareToIgnoreCase("password") == 0) {
            ++p;
          }
        }
      }
    }

    return p;
  }

  /**
   * Returns a new list, but it holds the same tag objects, so setting values on them changes this
   * form.
   */
  public List<HtmlTag> getHiddenElements() {
    List<HtmlTag> hidden = new ArrayList<>();

    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").compareToIgnoreCase("hidden") == 0) {
          hidden.add(t);
        }
      }
    }

    return hidden;
  }

  /**
   * Same pair encoding as getSubmitURL but for any list and with no base URL, for example the
   * result of getHiddenElements; gives "" when no named input is found.
   */
  public String encodeQuery(List<HtmlTag> list) throws UnsupportedEncodingException {
    int p = 0;
    StringBuffer query = new StringBuffer();

    for (HtmlTag t : list) {
      if (t.isSpecial()) {
        continue;
      }

      if (t.isInput() && t.hasAttribute("name")) {
        if (p > 0) {
          query.append("&");
        }

        query.append(t.getAttribute("name"));
        query.append("=");

        if (t.getAttribute("value") != null) {
          query.append(URLEncoder.encode(t.getAttribute("value"), "UTF-8"));
        }

        ++p;
      }
    }

    return query.toString();
  }

  /**
   * Matches the name case-insensitively among hidden inputs; a null result means either no match
   * or a match without a value.
   */
  public String getHiddenValue(String id) {
    for (HtmlTag t : elements) {
      if (t.isInput() && t.getAttribute("type") != null) {
        if (t.getAttribute("type").equalsIgnoreCase("hidden")) {
          if (t.getAttribute("name") != null && t.getAttribute("name").equalsIgnoreCase(id)) {
            return t.getAttribute("value");
          }
        }
      }
    }

    return null;
  }

  /**
   * Example output: FORM (name=login method=post INPUT[type=text name=user]); when name is null,
   * the text after "(" starts with a space.
   */
  @Override
  public String toString() {
    StringBuffer buff = new StringBuffer();

    buff.append("FORM (");

    if (name != null) {
      buff.append("name=" + name);
    }

    if (method != null) {
      buff.append(" method=" + method);
    }

    if (enctype != null) {
      buff.append(" encoding=" + enctype);
    }

    if (action != null) {
      buff.append(" action=" + action);
    }

    for (HtmlTag t : elements) {
      if (t.isForm()) {
        continue;
      }

      buff.append(" " + t.getName().toUpperCase());
      buff.append("[");
      int p = 0;

      if (t.getAttribute("type") != null) {
        ++p;
        buff.append("type=");
        buff.append(t.getAttribute("type"));
      }

      if (t.getAttribute("name") != null) {
        if (p > 0) {
          buff.append(" ");
        }

        buff.append("name=");
        buff.append(t.getAttribute("name"));
      }

      buff.append("]");
    }

    buff.append(")");

    return buff.toString();
  }
}
