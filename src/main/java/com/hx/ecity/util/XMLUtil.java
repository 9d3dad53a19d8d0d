/*
 * Builds DOM documents element by element and converts between XML text and DOM. createDoc makes
 * an empty document, optionally with one root, and addChildElement and addElementText then grow
 * the tree below that root. string2Document parses text in a given encoding, and doc2String walks
 * the root element recursively to print it back. Creation and parsing print the stack trace and
 * return null on failure instead of throwing.
 */
package com.hx.ecity.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 解析Xml文件的工具类
 *
 */
public class XMLUtil {

	/**
	 * 创建Dom对象
	 * @return
	 */
	public static Document createDoc(){
		Document doc = null;

		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder dombuilder=factory.newDocumentBuilder();
			doc=dombuilder.newDocument();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return doc;
	}
	
	public static Document createDoc(String rootName){
		Document doc=createDoc();
		// A null, empty or whitespace-only name leaves the document with no root, and doc2String
		// on such a document returns an empty string.
		if(EnableNull.enableStringNull(rootName)){
			addElement(doc, rootName);
		}
		return doc;
	}

	/**
	 * 增加节点
	 * @param doc
	 * @param name
	 * @return
	 */
	public static Document addElement(Document doc,String name){
		Element ele = doc.createElement(name);
		// A DOM document takes a single element child, so calling this on a document that already
		// has a root throws DOMException.
		doc.appendChild(ele);
		return doc;
	}
	
	/**
	 * 增加子节点
	 * @param doc
	 * @param ele
	 * @param name
	 * @return
	 */
	public static Element addChildElement(Document doc,Element ele,String name){
		Element e = doc.createElement(name);
		ele.appendChild(e);
		return e;
	}
	
	
	/**
	 * 增加节点内容
	 * @param doc
	 * @param ele
	 * @param value
	 * @return
	 */
	public static Text addElementText(Document doc,Element ele,String value){
		Text text=doc.createTextNode(value);
		ele.appendChild(text);
		return text;
	}

	/**
	 * 字符串转化为Document对象
	 * @param s
	 * @param code
	 * @return
	 */
	public static Document string2Document(String s,String code){
		Document doc = null;

		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			try {
				// If the parser rejects either feature, the exception is ignored and parsing goes
				// ahead with the factory as it is.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持这些特性时忽略
			}
			DocumentBuilder dombuilder=factory.newDocumentBuilder();
			// An unknown encoding name or a null string throws inside the try, so the method
			// returns null rather than failing.
			InputStream is=new ByteArrayInputStream(s.getBytes(code));
			doc=dombuilder.parse(is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * Document对象转化为XML字符串
	 * @param doc
	 * @return
	 */
	public static String doc2String(Document doc){
		StringBuffer sb = new StringBuffer("");
		doDoc2String(doc.getDocumentElement(), sb, "");
		return sb.toString();
	}

	/**
	 * Document对象转化为XML字符串处理函数
	 * @param ele
	 * @param sb
	 * @param indent
	 */
	public static void doDoc2String(Element ele,StringBuffer sb,String indent){
		if (ele != null) {
			String eleName;
			String eleValue;

			// 如果为空，下面操作要出错，所以先处于为空的情况
			if(ele.getNodeName()==null){
				eleName="";
			}else{
				eleName=ele.getNodeName();
			}			
			if(ele.getNodeValue()==null){
				eleValue="";
			}else{
				eleValue=ele.getNodeValue();
			}

			NamedNodeMap nodeMap=ele.getAttributes();
			if (nodeMap.getLength() > 0) {
				// Each attribute is written as two spaces, its trimmed name, an equals sign and
				// its trimmed, escaped value in double quotes.
				sb.append(indent + "<"+eleName);

				for (int i=0;i<nodeMap.getLength();i++) {
					Node node = nodeMap.item(i);
					String nodeName;
					
					// 如果为空，下面操作要出错，所以先处于为空的情况
					if(node.getNodeName()==null){
						nodeName="";
					}else{
						nodeName=node.getNodeName().trim();
					}					
					// Attribute values are trimmed and escaped.
					sb.append("  " + nodeName + "=\"" + ((node.getNodeValue()==null)?"":escape(node.getNodeValue().trim()))+"\"");
				}
				sb.append(">");
			} else {
				sb.append(indent + "<"+eleName+">");
			}
			// Element children are printed recursively with the same indent, while each
			// non-element child overwrites eleValue, so only the last such child's trimmed,
			// escaped text is kept. Example: an element a holding an empty child b followed by the
			// text hi prints the a opening tag, b opening and closing tags, hi, and then the a
			// closing tag.
			NodeList list = ele.getChildNodes();
			for (int n = 0;n<list.getLength();n++) {
				Node child = list.item(n);
				if (child instanceof Element)
					doDoc2String((Element) child, sb, indent);
				else {
					eleValue=((child.getNodeValue()==null)?"":escape(child.getNodeValue().trim()));
				}
			}
			// Both branches append eleValue; they differ only in whether the indent goes before
			// the closing tag.
			if (eleValue.equals("")) {
				sb.append(eleValue);
				sb.append(indent + "</"+eleName+">");
			} else {
				sb.append(eleValue);
				sb.append("</"+eleName+">");
			}
		}

	}

	/**
	 * The ampersand is replaced first so the entities produced by the later replacements are not
	 * escaped a second time.
	 */
	private static String escape(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String getResponse(String xml){			
		return null;	
	}
	
	public static void main(String[] args) {
		Document doc = createDoc("asdasd");
		System.out.println(doc2String(doc));
	}
}
