/*
 * Groups the form controls of a parsed HTML page into Form objects, one per opening FORM tag, in
 * page order. Each tag first goes to the base class so that a BASE tag can update the document
 * URL. Only tags that pass isFormControl reach a form. lastForm holds the open form between calls.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseException2;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FormParserFilter extends AbstractUrlParserFilter {
	private List<Form> forms;
	private Form lastForm;

	public FormParserFilter() {
		super();

		forms = new ArrayList<Form>();
		lastForm = null;
	}

	public FormParserFilter(URL url) {
		super();

		forms = new ArrayList<Form>();
		lastForm = null;

		setRootURL(url);
	}

	@Override
	public void filter(Object exObject) throws ParseException2 {
		// Runs first, so a BASE tag seen earlier has already set the URL that a later FORM reads
		// through getDocumentUrl.
		super.filter(exObject);
		
		if (!(exObject instanceof HtmlTag)) {
			return;
		}

		HtmlTag tag = (HtmlTag) exObject;
		if (!tag.isFormControl()) {
			return;
		}

		// Only an opening FORM starts a new Form. The closing tag still goes to that form and ends
		// it; fields outside any form are dropped.
		if (tag.isForm() && !tag.isSpecial()) {
			// The URL is read when the form opens, so a BASE tag that appears later does not
			// change this form.
			lastForm = new Form(getDocumentUrl());
			forms.add(lastForm);
		}

		if (lastForm != null) {
			lastForm.addElement(tag);
		}

		if (tag.isForm() && tag.isSpecial()) {
			lastForm = null;
		}
	}

	public List<Form> getForms() {
		return forms;
	}
	
	/**
	 * name must not be null, or equals throws; forms whose getName is null never match, and the
	 * first match in page order wins.
	 */
	public Form getFormByName(String name) {
		for (Form child : forms) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		
		return null;
	}

	public boolean hasLoginForm() {
		for (Form child : forms) {
			if (child.hasLoginFields()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same scan as hasLoginForm, but it returns the first form that has login fields, or null.
	 */
	public Form getLoginForm() {
		for (Form child : forms) {
			if (child.hasLoginFields()) {
				return child;
			}
		}

		return null;
	}
}
