/*
 * Configures one help page as its text lines, plus optional line spacing and alignment.
 */
package com.cm.digger.model.info;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "help page")
public class HelpPageInfo extends AbstractEntity {

	private static final long serialVersionUID = 1239805677033782845L;

	/**
	 * Boxed Integer rather than int, so it may be null; unboxing it without a check throws
	 * NullPointerException.
	 */
	@BeanModelInfo(description = "vertical distance between lines")
	public Integer lineHeight;
	
	@BeanModelInfo(description = "line alignment")
	public String lineAlign;
	
	@BeanModelInfo(description = "help page lines")
	public ArrayList<String> lines;

}
