/*
 * Checks XmlHelp's JDOM conversions between strings, files, streams and W3C DOM, and that
 * malformed input throws. It also covers the result-envelope helpers, named documents stored
 * inside a result, and the console output of which, where and main.
 */
package com.meldalix.gip.commons.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlHelpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsBetweenStringsFilesStreamsAndDom() throws Exception {
		Document doc = XmlHelp.XmlStrToJDom("<a><b>中文</b></a>");
		assertEquals("中文", doc.getRootElement().getChildText("b"));
		// Parsing and serializing again must keep the 中文 text as plain characters.
		assertTrue(XmlHelp.JDomToXmlStr(doc).contains("<a><b>中文</b></a>"));

		File file = tmp.newFile("a.xml");
		XmlHelp.SaveXMLToFile(doc, file.getPath());
		assertEquals("中文", XmlHelp.LoadXMLFormFile(file.getPath()).getRootElement().getChildText("b"));
		// This form takes a File instead of a path and overwrites a.xml with a new document whose
		// root is c.
		XmlHelp.SaveXMLToFileObj(XmlHelp.CreateDocument("c"), file);
		assertEquals("c", XmlHelp.loadXmlFromStream(Files.newInputStream(file.toPath())).getRootElement().getName());

		File gbk = tmp.newFile("gbk.xml");
		Files.write(gbk.toPath(), "<a>中文</a>".getBytes(Charset.forName("GBK")));
		// The charset argument lets a GBK file without an encoding declaration be read correctly.
		assertEquals("中文", XmlHelp.LoadXMLFormFile(gbk.getPath(), "GBK").getRootElement().getText());

		org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<x y=\"1\"/>".getBytes("UTF-8")));
		// Convert turns a W3C DOM document into a JDOM one, keeping attributes.
		assertEquals("1", XmlHelp.Convert(dom).getRootElement().getAttributeValue("y"));
	}

	@Test(expected = Exception.class)
	public void badXmlStringThrows() throws Exception {
		XmlHelp.XmlStrToJDom("<a><b></a>");
	}

	@Test(expected = Exception.class)
	public void badXmlStreamThrows() throws Exception {
		XmlHelp.loadXmlFromStream(new ByteArrayInputStream("<a>".getBytes("UTF-8")));
	}

	@Test
	public void resultEnvelopeCarriesStateTextAndDocuments() throws Exception {
		Document result = XmlHelp.CreateResultObject();
		// A fresh envelope reports failure and holds no result object until SetResultSucc and
		// SetResultObj are called.
		assertFalse(XmlHelp.DecideResultSucc(result));
		assertNull(XmlHelp.GetResultObj(result));
		XmlHelp.SetResultSucc(result, true);
		assertTrue(XmlHelp.DecideResultSucc(result));
		XmlHelp.SetResultInfo(result, "info");
		XmlHelp.SetResultErrInfo(result, "err");
		assertEquals("info", XmlHelp.GetResultInfo(result));
		assertEquals("err", XmlHelp.GetResultErrInfo(result));

		// Text stored with SetResultObjStr comes back unchanged from GetResultObjStr.
		XmlHelp.SetResultObjStr(result, "<p>1</p>");
		assertEquals("<p>1</p>", XmlHelp.GetResultObjStr(result));
		XmlHelp.SetResultObj(result, XmlHelp.CreateDocument("q"));
		assertEquals("q", XmlHelp.GetResultObj(result).getRootElement().getName());

		// The envelope has to survive serializing and reparsing, embedded document and success
		// flag included.
		Document parsed = XmlHelp.XmlStrToJDom(XmlHelp.JDomToXmlStr(result));
		assertEquals("q", XmlHelp.GetResultObj(parsed).getRootElement().getName());
		assertTrue(XmlHelp.DecideResultSucc(parsed));
	}

	@Test
	public void docObjectsAreStoredByNameAndResultobjIsRefused() throws Exception {
		Document result = XmlHelp.CreateResultObject();
		XmlHelp.AddDocObj(result, "orders", XmlHelp.CreateDocument("order"));
		assertEquals("order", XmlHelp.GetDocObj(result, "orders").getRootElement().getName());
		assertNull(XmlHelp.GetDocObj(result, "missing"));

		// A name equal to resultobj apart from case and spaces is refused: the root keeps its
		// single resultobj child and the result object string stays empty.
		XmlHelp.AddDocObj(result, " ResultObj ", XmlHelp.CreateDocument("bad"));
		assertEquals(1, result.getRootElement().getChildren("resultobj").size());
		assertEquals("", XmlHelp.GetResultObjStr(result));
	}

	@Test
	public void whichWhereAndMainPrint() {
		// Reuses WordDicTest.printed to capture the console output.
		String printed = WordDicTest.printed(() -> {
			XmlHelp.which("com.meldalix.gip.commons.util.XmlHelp");
			XmlHelp.which("no.such.Type");
			XmlHelp.where("org.jdom.Document");
			XmlHelp.main(new String[0]);
		});
		// which prints the resource path built from the class name and whether it was found; where
		// is expected to print a location mentioning jdom.
		assertTrue(printed.contains("Class '/com/meldalix/gip/commons/util/XmlHelp.class' found in"));
		assertTrue(printed.contains("Class '/no/such/Type.class' not found in"));
		assertTrue(printed.contains("jdom"));
		// main is expected to print a sample add/doc document on one line.
		assertTrue(printed.contains("<add><doc><name>this is test</name><remark>remark data</remark></doc></add>"));
	}
}
