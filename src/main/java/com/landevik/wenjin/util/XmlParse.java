/*
 * Fills plain objects from XML by matching element and attribute names to field names through
 * reflection, searching the class and then its superclasses. getXmlObject maps a whole document
 * onto one new instance, taking the text of the first element of each matching name. The
 * getXmlList overloads build one instance per tag element from its attributes and its direct child
 * elements, optionally only inside parentTag. Every reader parses the stream as UTF-8 and converts
 * only String, int/Integer and long/Long fields; exceptions are printed and become null or a
 * partial list.
 */
package com.landevik.wenjin.util;

import android.util.Xml;

import com.landevik.wenjin.entity.NewsDetailBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * XML 解析: 元素的属性和子元素按名称填入实体同名字段
 */
public class XmlParse {

	/**
	 * 整个文档填一个对象: 与字段同名的元素(第一次出现)的文本
	 *
	 * @return 对象, 没有任何字段被填或解析失败时为 null
	 */
	public Object getXmlObject(InputStream is, Class<?> clazz) {
		try {
			// The class needs an accessible no-argument constructor; otherwise the exception is
			// caught and null is returned.
			Object bean = clazz.newInstance();
			boolean filled = false;
			XmlPullParser parser = newParser(is);
			// Names already filled: a later element with the same name is skipped, so the first
			// occurrence wins, e.g. of two title elements only the first text is kept.
			List<String> seen = new ArrayList<String>();
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && !seen.contains(parser.getName())) {
					String name = parser.getName();
					Field field = findField(clazz, name);
					if (field != null) {
						seen.add(name);
						// nextText needs a text-only element; an element with child elements
						// throws, and the whole parse returns null.
						setField(bean, field, parser.nextText());
						filled = true;
					}
				}
			}
			// Returning null when no field matched lets callers tell an unrelated document from a
			// filled bean.
			return filled ? bean : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 新闻详情: 文章(或图组)XML 中与 NewsDetailBean 字段同名的元素
	 *
	 * @return 新闻详情, 解析失败时为 null
	 */
	public NewsDetailBean NewsDetailsDataWork(String xml) {
		// The cast holds because getXmlObject creates the instance from NewsDetailBean.class.
		return (NewsDetailBean) getXmlObject(StringUtil.string2InputStream(xml), NewsDetailBean.class);
	}

	/**
	 * 每个 tag 元素一个对象
	 */
	public <T> List<T> getXmlList(InputStream is, Class<T> clazz, String tag) {
		return getXmlList(is, clazz, tag, null);
	}

	/**
	 * 每个 tag 元素一个对象; parentTag 不为空时只取其中的 tag 元素
	 *
	 * @return 列表, 解析失败时为已解析的部分
	 */
	public <T> List<T> getXmlList(InputStream is, Class<T> clazz, String tag, String parentTag) {
		List<T> list = new ArrayList<T>();
		try {
			XmlPullParser parser = newParser(is);
			// With no parentTag every tag element counts; otherwise tag elements count only
			// between a parentTag start tag and its end tag.
			boolean inParent = parentTag == null;
			T bean = null;
			// Depth of the open tag element; only children exactly one level deeper fill fields,
			// e.g. for item at depth 2, a child at depth 3 is read but a grandchild at depth 4 is
			// not.
			int beanDepth = 0;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// While a bean is open, a start tag with the same name does not start a new
					// bean; it falls to the branches below.
					if (bean == null && inParent && name.equals(tag)) {
						bean = clazz.newInstance();
						beanDepth = parser.getDepth();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							Field field = findField(clazz, parser.getAttributeName(i));
							if (field != null) {
								setField(bean, field, parser.getAttributeValue(i));
							}
						}
					} else if (bean != null && parser.getDepth() == beanDepth + 1) {
						Field field = findField(clazz, name);
						if (field != null) {
							// nextText leaves the parser on the child's end tag, which the loop's
							// next() steps over, so that end tag never reaches the END_TAG branch
							// below.
							setField(bean, field, parser.nextText());
						}
					} else if (name.equals(parentTag)) {
						inParent = true;
					}
				} else if (type == XmlPullParser.END_TAG) {
					// Both depth and name must match so that end tags of deeper elements with the
					// same name do not close the bean early.
					if (bean != null && parser.getDepth() == beanDepth && parser.getName().equals(tag)) {
						list.add(bean);
						bean = null;
					} else if (parser.getName().equals(parentTag)) {
						inParent = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the beans completed so far are returned; the half-filled one is
		// dropped.
		return list;
	}

	private XmlPullParser newParser(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		return parser;
	}

	private Field findField(Class<?> clazz, String name) {
		// Walks up the hierarchy so inherited fields can be filled; the nearest declaration wins
		// when names repeat, and an element name with no matching field gives null.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// Lets private fields be written.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 在父类中继续找
			}
		}
		return null;
	}

	private void setField(Object bean, Field field, String value) throws IllegalAccessException {
		// Trims surrounding whitespace so indented text such as a newline, "42" and spaces parses
		// as 42.
		value = value == null ? null : value.trim();
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(bean, value);
		} else if ((type == int.class || type == Integer.class) && value != null && value.length() > 0) {
			field.set(bean, Integer.valueOf(value));
		} else if ((type == long.class || type == Long.class) && value != null && value.length() > 0) {
			field.set(bean, Long.valueOf(value));
		}
	}
}
