/*
 * An XmlTag for HTML, with upper-case element-name constants and is* predicates that test the
 * tag's name through nameEquals. The filters use these predicates to pick out the tags they act
 * on: AbstractUrlParserFilter uses isBase, and FormParserFilter uses isFormControl and isForm.
 * Each predicate matches a single name, except isFormControl, which accepts five.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.XmlTag;

public class HtmlTag extends XmlTag {
	/**
	 * Names passed to nameEquals; many of the constants, such as TAG_ADDRESS or TAG_H4, are used
	 * by no predicate in this class.
	 */
	public static final String TAG_A = "A";
	public static final String TAG_ADDRESS = "ADDRESS";
	public static final String TAG_APPLET = "APPLET";
	public static final String TAG_AREA = "AREA";
	public static final String TAG_B = "B";
	public static final String TAG_BASE = "BASE";
	public static final String TAG_BASEFONT = "BASEFONT";
	public static final String TAG_BIG = "BIG";
	public static final String TAG_BLOCKQUOTE = "BLOCKQUOTE";
	public static final String TAG_BODY = "BODY";
	public static final String TAG_BR = "BR";
	public static final String TAG_CAPTION = "CAPTION";
	public static final String TAG_CENTER = "CENTER";
	public static final String TAG_CITE = "CITE";
	public static final String TAG_CODE = "CODE";
	public static final String TAG_DD = "DD";
	public static final String TAG_DFN = "DFN";
	public static final String TAG_DIR = "DIR";
	public static final String TAG_DIV = "DIV";
	public static final String TAG_DL = "DL";
	public static final String TAG_DT = "DT";
	public static final String TAG_EM = "EM";
	public static final String TAG_FONT = "FONT";
	public static final String TAG_FORM = "FORM";
	public static final String TAG_FRAME = "FRAME";
	public static final String TAG_FRAMESET = "FRAMESET";
	public static final String TAG_H1 = "H1";
	public static final String TAG_H2 = "H2";
	public static final String TAG_H3 = "H3";
	public static final String TAG_H4 = "H4";
	public static final String TAG_H5 = "H5";
	public static final String TAG_H6 = "H6";
	public static final String TAG_HEAD = "HEAD";
	public static final String TAG_HR = "HR";
	public static final String TAG_HTML = "HTML";
	public static final String TAG_I = "I";
	public static final String TAG_IMG = "IMG";
	public static final String TAG_INPUT = "INPUT";
	public static final String TAG_ISINDEX = "ISINDEX";
	public static final String TAG_KBD = "KBD";
	public static final String TAG_LI = "LI";
	public static final String TAG_LINK = "LINK";
	public static final String TAG_MAP = "MAP";
	public static final String TAG_MENU = "MENU";
	public static final String TAG_META = "META";
	public static final String TAG_NOBR = "NOBR";
	public static final String TAG_NOFRAMES = "NOFRAMES";
	public static final String TAG_OBJECT = "OBJECT";
	public static final String TAG_OL = "OL";
	public static final String TAG_OPTION = "OPTION";
	public static final String TAG_P = "P";
	public static final String TAG_PARAM = "PARAM";
	public static final String TAG_PRE = "PRE";
	public static final String TAG_SAMP = "SAMP";
	public static final String TAG_SCRIPT = "SCRIPT";
	public static final String TAG_SELECT = "SELECT";
	public static final String TAG_SMALL = "SMALL";
	public static final String TAG_SPAN = "SPAN";
	public static final String TAG_STRIKE = "STRIKE";
	public static final String TAG_S = "S";
	public static final String TAG_STRONG = "STRONG";
	public static final String TAG_STYLE = "STYLE";
	public static final String TAG_SUB = "SUB";
	public static final String TAG_SUP = "SUP";
	public static final String TAG_TABLE = "TABLE";
	public static final String TAG_TD = "TD";
	public static final String TAG_TEXTAREA = "TEXTAREA";
	public static final String TAG_TH = "TH";
	public static final String TAG_TITLE = "TITLE";
	public static final String TAG_TR = "TR";
	public static final String TAG_TT = "TT";
	public static final String TAG_U = "U";
	public static final String TAG_UL = "UL";
	public static final String TAG_VAR = "VAR";

	public HtmlTag() {
	}

	/**
	 * Both constructors pass straight to XmlTag, which stores the name and the type or text.
	 */
	public HtmlTag(String exName, int exType) {
		super(exName, exType);
	}

	public HtmlTag(String exName, String exText) {
		super(exName, exText);
	}

	/**
	 * Matches A only; AREA has its own predicate, so isAnchor is false for an AREA tag.
	 */
	public boolean isAnchor() {
		return nameEquals(TAG_A);
	}

	public boolean isArea() {
		return nameEquals(TAG_AREA);
	}

	public boolean isBody() {
		return nameEquals(TAG_BODY);
	}

	/**
	 * AbstractUrlParserFilter uses this to take the href that becomes the base URL for every later
	 * resolveUrl and getDocumentUrl call.
	 */
	public boolean isBase() {
		return nameEquals(TAG_BASE);
	}

	public boolean isDiv() {
		return nameEquals(TAG_DIV);
	}

	public boolean isFont() {
		return nameEquals(TAG_FONT);
	}

	/**
	 * True for both the opening and the closing FORM tag; FormParserFilter tells them apart with
	 * isSpecial.
	 */
	public boolean isForm() {
		return nameEquals(TAG_FORM);
	}

	public boolean isFrame() {
		return nameEquals(TAG_FRAME);
	}

	public boolean isHead() {
		return nameEquals(TAG_HEAD);
	}

	public boolean isImg() {
		return nameEquals(TAG_IMG);
	}

	public boolean isInput() {
		return nameEquals(TAG_INPUT);
	}

	public boolean isMeta() {
		return nameEquals(TAG_META);
	}

	public boolean isScript() {
		return nameEquals(TAG_SCRIPT);
	}

	public boolean isSpan() {
		return nameEquals(TAG_SPAN);
	}

	public boolean isTable() {
		return nameEquals(TAG_TABLE);
	}

	/**
	 * isRow matches TR and isCell matches TD only, so TH header cells and THEAD or TBODY tags fail
	 * both.
	 */
	public boolean isRow() {
		return nameEquals(TAG_TR);
	}

	public boolean isCell() {
		return nameEquals(TAG_TD);
	}

	public boolean isTitle() {
		return nameEquals(TAG_TITLE);
	}

	public boolean isObject() {
		return nameEquals(TAG_OBJECT);
	}

	/**
	 * Compares with the literal "!" rather than a constant, the same test that
	 * RssElement.isComment makes.
	 */
	public boolean isComment() {
		return nameEquals("!");
	}

	public boolean isUl() {
		return nameEquals(TAG_UL);
	}

	/**
	 * Used as the gate in FormParserFilter.filter, so only these five names are ever added to a
	 * Form. Any other name, such as LABEL, returns false and is dropped there. FORM is included so
	 * that the opening and closing form tags also pass the gate.
	 */
	public boolean isFormControl() {
		if (nameEquals(TAG_FORM)) {
			return true;
		}
		if (nameEquals(TAG_INPUT)) {
			return true;
		}
		if (nameEquals(TAG_SELECT)) {
			return true;
		}
		if (nameEquals(TAG_OPTION)) {
			return true;
		}
		if (nameEquals(TAG_TEXTAREA)) {
			return true;
		}
		return false;
	}

	/**
	 * Heading predicates stop at H3, although constants exist up to TAG_H6.
	 */
	public boolean isH1() {
		return nameEquals(TAG_H1);
	}

	public boolean isH2() {
		return nameEquals(TAG_H2);
	}

	public boolean isH3() {
		return nameEquals(TAG_H3);
	}

}
