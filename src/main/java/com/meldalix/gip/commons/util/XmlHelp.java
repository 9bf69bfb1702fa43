/*
 * Converts JDOM documents to and from strings, files, streams and W3C DOM documents, using parsers
 * set not to resolve external general or parameter entities. A result-document format built on top
 * of this uses a "resultdata" root with a succ flag, an "info" child holding resultinfo and
 * errinfo attributes, and a "resultobj" child whose CDATA holds a serialized payload document.
 * Callers create the result with CreateResultObject, fill it through the Set and Add methods, and
 * read it back through the Get methods. Each accessor casts its Object argument to Document and
 * assumes the children created by CreateResultObject exist. which and where print where a class
 * was loaded from.
 */
package com.meldalix.gip.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.security.CodeSource;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XmlHelp {

	// 创建不解析外部实体的SAXBuilder
	private static SAXBuilder createSaxBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

	/**
	* 把JDOM树保存到一个String中
	*
	* @param icDoc Document型变量
	* @return String
	* @throws Exception 
	*/
	public static String JDomToXmlStr(Document icDoc) throws Exception {
        StringWriter lcOut = new StringWriter();
        try {
            // 将JDOM树输出
            XMLOutputter xo = new XMLOutputter();
            xo.output(icDoc, lcOut);
            return lcOut.toString();
        } catch (Exception e) {
            // Any output failure is rethrown as a plain Exception whose text ends with the
            // original message.
            throw new Exception("JDom convert to XML string fail"+e.getMessage());
        }
    }

	// 返回生成的JDom树
	public static Document XmlStrToJDom(String isXml) throws Exception {
        StringReader lcIn = new StringReader(isXml);
        try {
            SAXBuilder sb = createSaxBuilder();
            // 创建文档
            return sb.build(lcIn);
        } catch (Exception e) {
            throw new Exception("The string convert to JDOM object fail." +e.getMessage());
        }
    }
	
    public static Document CreateDocument(String isRootElement){
    	Element lcRootNode=new Element(isRootElement);
    	Document lcDoc=new Document(lcRootNode);
    	return lcDoc;
    }
    
    /**
     * The result starts as a failure with empty messages and no payload; withcdata="no" marks
     * resultobj as holding no CDATA yet.
     */
    public static Document CreateResultObject(){
    	Document lcDoc=CreateDocument("resultdata");
    	Element lcRootNode=lcDoc.getRootElement();
    	Element lcInfoNode=new Element("info");
    	lcInfoNode.setAttribute("resultinfo", "");	
    	lcInfoNode.setAttribute("errinfo", "");	
    	lcRootNode.addContent(lcInfoNode);
    	lcRootNode.setAttribute("succ", "false");	
    	Element lcDataNode=new Element("resultobj");
    	lcDataNode.setAttribute("withcdata", "no");	
    	lcRootNode.addContent(lcDataNode);
    	return lcDoc;
    }
    
    public static boolean DecideResultSucc(Object icObj){
    	// The flag is trimmed and compared ignoring case, so " TRUE " counts as success.
    	return (((Document)icObj).getRootElement().getAttributeValue("succ")).trim().equalsIgnoreCase("true");	
    }
    
    public static String GetResultInfo(Object icObj){
    	return ((Document)icObj).getRootElement().getChild("info").getAttributeValue("resultinfo");
    }
    
    public static void SetResultInfo(Document icObj,String isInfo){
    	icObj.getRootElement().getChild("info").setAttribute("resultinfo", isInfo);
    }
    
    public static void SetResultSucc(Document icObj,boolean ibSucc){
    	if(ibSucc){
    	icObj.getRootElement().setAttribute("succ", "true");
    	}else{
    		icObj.getRootElement().setAttribute("succ","false");
    	}
    }
    
    public static String GetResultErrInfo(Object icObj){
    	return ((Document)icObj).getRootElement().getChild("info").getAttributeValue("errinfo");
    }
    
    public static void SetResultErrInfo(Document icObj,String isInfo){
    	icObj.getRootElement().getChild("info").setAttribute("errinfo", isInfo);
    }
    
    public static String GetResultObjStr(Object icObj){
    	Element lcDataNode=null;
    	lcDataNode=((Document)icObj).getRootElement().getChild("resultobj");
    	// Returns "" when no payload was set, which GetResultObj turns into null.
    	if(lcDataNode.getAttributeValue("withcdata").equalsIgnoreCase("yes")){
    		return lcDataNode.getText();
    	}else{
    		return "";
    	}
    }
    
    public static Document GetResultObj(Object icObj) throws Exception{
    	String lsData=GetResultObjStr(icObj);
    	if(lsData.equalsIgnoreCase("")){
    		return null;
    	}else{
    		// Parses the stored CDATA text back into a separate document.
    		return XmlStrToJDom(lsData);
    	}
    }
    
    public static void SetResultObjStr(Object icObj,String isStr){
    	Element lcDataNode=null;
    	CDATA lcData=null;
    	// A blank string leaves the result unchanged.
    	if(isStr.trim().equalsIgnoreCase("")){
    		return ;
    	}
    	lcDataNode=((Document)icObj).getRootElement().getChild("resultobj");
    	if(lcDataNode.getAttributeValue("withcdata").equalsIgnoreCase("yes")){
    		// An existing payload is removed rather than appended to, so resultobj holds one CDATA
    		// block. The new element is added as the last child of the root.
    		lcDataNode.getParent().removeContent(lcDataNode);
    		lcDataNode=new Element("resultobj");
    		lcDataNode.setAttribute("withcdata", "no");
    		lcData=new CDATA(isStr);
    		lcDataNode.addContent(lcData);
    		lcDataNode.setAttribute("withcdata", "yes");
    		((Document)icObj).getRootElement().addContent(lcDataNode);
    	}else{
    		// The first payload goes into the element created by CreateResultObject, and the flag
    		// is switched to "yes".
    		lcData=new CDATA(isStr);
    		lcDataNode.addContent(lcData);
    		lcDataNode.setAttribute("withcdata", "yes");
    	}
    }
    
    public static void SetResultObj(Object icObj,Document icDataObj) throws Exception{
    	String lsData=JDomToXmlStr(icDataObj);
    	SetResultObjStr(icObj,lsData);
    }
    
    public static void AddDocObj(Object icObj,String isName,Document icDataObj)throws Exception{
    	// The name "resultobj" is reserved for the main payload; adding under it only prints a
    	// message and returns.
    	if(isName.trim().equalsIgnoreCase("resultobj")){
    		System.out.println("对象名称resultobj为系统保留名称，文档对象添加失败");
    		return;
    	}
    	// Repeated names add sibling elements, and GetDocObj reads only the first of them.
    	Element lcData=new Element(isName);
    	lcData.addContent(new CDATA(JDomToXmlStr(icDataObj)));
    	((Document)icObj).getRootElement().addContent(lcData);
    }
    
    public static Document GetDocObj(Object icObj,String isName)throws Exception{
    	// A missing element prints a message and returns null instead of throwing.
    	Element lcData=((Document)icObj).getRootElement().getChild(isName);
    	if(lcData==null){
    		System.out.println("返回的对象"+isName+"不存在");
    		return null;
    	}else{
    		return XmlStrToJDom(lcData.getText());
    	}
    }

	// 从一个XML文件中读取一个Jdom树
	public static Document LoadXMLFormFile(String isFileName) throws Exception,
			JDOMException, IOException {
		// The stream is closed in finally whether or not parsing succeeds.
		FileInputStream stream = new FileInputStream(isFileName);
		try{
			SAXBuilder builder = createSaxBuilder();
			return builder.build(stream);
		}finally{
			stream.close();
		}
	}
	/**
	 * Closes the caller's stream even on failure, so the stream cannot be reused afterwards.
	 */
	public static Document loadXmlFromStream(InputStream in) throws Exception,
			JDOMException, IOException {
		try{
			SAXBuilder builder = createSaxBuilder();
			return builder.build(in);
		}finally{
			in.close();
		}
	}
	
	// 从一个XML文件中读取一个Jdom树
	public static Document LoadXMLFormFile(String isFileName,String enCoding) throws Exception,
			JDOMException, IOException {

		// Bytes are decoded with enCoding, so the parser receives characters instead of using the
		// XML declaration's encoding.
		Reader reader = new InputStreamReader(new FileInputStream(isFileName),enCoding);
		try{
			SAXBuilder sb = createSaxBuilder();
			return sb.build(reader);
		}finally{
			reader.close();
		}
	}

	// 将一个Jdom树输出到一个文件中
	public static void SaveXMLToFile(Document icDoc, String isFileName) throws Exception, JDOMException,
			IOException {
		XMLOutputter xo = new XMLOutputter();
		File lcFile = new File(isFileName);
		// FileOutputStream truncates an existing file before the document is written.
		FileOutputStream lcFileStream = new FileOutputStream(lcFile);
		try{
			xo.output(icDoc, lcFileStream);
		}finally{
			lcFileStream.close();
		}
	}

	public static void SaveXMLToFileObj(Document icDoc, File icFile)
			throws Exception, JDOMException, IOException {
		XMLOutputter xo = new XMLOutputter();
		FileOutputStream lcFileStream = new FileOutputStream(icFile);
		try{
			xo.output(icDoc, lcFileStream);
		}finally{
			lcFileStream.close();
		}
	}
	
	public static void which(String className){ 
		// java.lang.ABC --> /java/lang/ABC.class
		if ( !className.startsWith("/") ) 
		{ 
			// The leading slash makes getResource search from the classpath root instead of
			// XmlHelp's package. For example, "java.lang.String" becomes
			// "/java/lang/String.class".
			className = "/" + className; 
		} 
		className = className.replace('.', '/'); 
		className = className + ".class"; 
		URL classUrl = XmlHelp.class.getResource(className); 
		if ( classUrl != null ) 
		{ 
			System.out.println( "\nClass '" + className + "' found in \n'" + 
					classUrl.getFile() + "'" ); 
		} 
		else 
		{ 
			System.out.println( "\nClass '" + className + "' not found in \n'" + 
					System.getProperty("java.class.path") + "'" ); 
		} 
	}
	
	public static void where( String className ) {
	      try {
	          // Class.forName loads and initializes the named class as a side effect.
	          CodeSource src = Class.forName(className).
	                  getProtectionDomain().
	                  getCodeSource();
	          if (src == null) {
	              // Classes of the bootstrap loader, such as java.lang.String, have no code source.
	              System.out.println("Class:"+className+" has no code source");
	              return;
	          }
	          String classPath = src.getLocation().getFile();
	          System.out.println(classPath);
	      }
	      catch (ClassNotFoundException e) {
	          System.out.println("Class:"+className+" not found");
	      }
	  }
	
    public static Document Convert(org.w3c.dom.Document domDoc) throws JDOMException, IOException{
        // Create the builder.
        DOMBuilder builder = new DOMBuilder();

        // Create the document.
        return builder.build(domDoc);
    }

    

	/**
	 * Builds an "add" document containing a "doc" element with name and remark children, then
	 * prints its XML.
	 */
	public static void main(String[] args) {
		Document lcDoc=CreateDocument("add");
		Element lcRootNode=lcDoc.getRootElement();
		Element lcDocNode=new Element("doc");
		lcDocNode.addContent(new Element("name").setText("this is test"));
		lcDocNode.addContent(new Element("remark").setText("remark data"));
		lcRootNode.addContent(lcDocNode);
		try {
			System.out.println(XmlHelp.JDomToXmlStr(lcDoc));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
