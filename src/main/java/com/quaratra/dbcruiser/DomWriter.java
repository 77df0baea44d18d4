/*
 * Serializes a DOM tree to a character stream by recursing through writeNode, which writes each
 * node type and indents nested elements. Fixed text pieces come from a static table filled once at
 * class load. The first constructor call builds the doctype block from that table and caches it in
 * a static field that every instance then shares. The line separator is static too, so each
 * constructor call or setLineSeparator call changes it for all instances.
 */
package com.quaratra.dbcruiser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DomWriter {
    /**
     * Forty text pieces indexed by position from the constructor, the indent default, writeNode
     * and buildDoctype; the static initializer must fill it before any instance exists.
     */
    private static final String[] strings;

    private static String lineSeparator;

    private static String doctype;

    /**
     * Set to false once a doctype node is written and never set back, so comments written later by
     * the same instance get no trailing separator.
     */
    private boolean lineBreakEnabled = true;
    /**
     * Overwritten by every writeDocument(Writer) call; the stream and file overloads always pass
     * false.
     */
    private boolean pretty = true;
    private String indent = strings[0];

    DomWriter() {
        // A missing property, or one made only of whitespace that trim reduces to empty, is
        // replaced by "\n".
        lineSeparator = System.getProperty(strings[1]);
        if(lineSeparator == null || lineSeparator.trim().equals(""))
            lineSeparator = "\n";
        // Built only once, so it keeps the separator in force at that moment even if
        // setLineSeparator is called later.
        if(doctype == null)
            doctype = buildDoctype();
    }

    void setIndent(String indent) {
        this.indent = indent;
    }

    void setLineSeparator(String lineSeparator) {
        // Assigns the static field, so every existing DomWriter uses the new separator from then
        // on.
        this.lineSeparator = lineSeparator;
    }

    void writeDocument(Document doc, OutputStream out) throws IOException {
        // The stream is flushed but not closed, so the caller still owns it.
        writeDocument(doc, new OutputStreamWriter(out), false);
    }

    void writeDocument(Document doc, File file) throws IOException {
        // FileWriter uses the platform default charset, and the finally block closes the file even
        // if writing fails.
        Writer writer = new FileWriter(file);
        try {
            writeDocument(doc, writer, false);
        } finally {
            writer.close();
        }
    }

    void writeDocument(Document doc, Writer writer, boolean pretty) throws IOException {
        this.pretty = pretty;
        // Non-pretty output blanks the indent only for this call; the saved value is put back
        // after the flush.
        String savedIndent = indent;
        if (!pretty) {
            indent = "";
        }
        writeNode(doc, writer, "");
        writer.flush();
        indent = savedIndent;
    }

    // Writes the node and its children recursively, prefixing nested elements with preindent.
    void writeNode(Node node, Writer writer, String preindent) throws IOException {
        switch (node.getNodeType()) {
            case Node.TEXT_NODE:
                // Text is escaped, but CDATA content below is written verbatim.
                writer.write(escape(node.getNodeValue()));
                break;
            case Node.CDATA_SECTION_NODE:
                writer.write(strings[38] + node.getNodeValue() + strings[39]);
                break;
            case Node.COMMENT_NODE:
                writer.write(preindent + strings[33] + node.getNodeValue() + strings[36]);
                if (lineBreakEnabled) {
                    writer.write(lineSeparator);
                }
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                // Always followed by a separator, whatever lineBreakEnabled says.
                writer.write(strings[31] + node.getNodeName() + " " + node.getNodeValue() + strings[37]);
                writer.write(lineSeparator);
                break;
            case Node.ENTITY_REFERENCE_NODE:
                writer.write("" + node.getNodeName() + "");
                break;
            case Node.DOCUMENT_NODE:
                writer.write(strings[34]);
                writer.write(lineSeparator);
                NodeList nodes = node.getChildNodes();
                if (nodes != null) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // Top-level children start with no indent.
                        writeNode(nodes.item(i), writer, "");
                    }
                }
                break;
            case Node.DOCUMENT_TYPE_NODE:
                // Writes the cached doctype block instead of anything read from the node.
                writer.write(doctype);
                lineBreakEnabled = false;
                break;
            case Node.ELEMENT_NODE:
                String name = node.getNodeName();
                writer.write(preindent + "" + name);
                NamedNodeMap attrs = node.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Node current = attrs.item(i);
                    writer.write(" " + current.getNodeName() +
                            strings[35] + escape(current.getNodeValue()) + "");
                }

                writer.write("");
                NodeList children = node.getChildNodes();
                if (children != null) {
                    // Starts a new line before the children only when the first child is an
                    // element; a text-first element keeps its text on the same line, and the
                    // item(0) null check skips this for an empty child list.
                    if ((children.item(0) != null) &&
                            (children.item(0).getNodeType() == Node.ELEMENT_NODE)) {
                        writer.write(lineSeparator);
                    }
                    for (int i = 0; i < children.getLength(); i++) {
                        // Each level adds one indent, so with "  " a grandchild gets "    ".
                        writeNode(children.item(i), writer, preindent + indent);
                    }
                    // The closing tag is indented only when the last child is an element.
                    if ((children.item(0) != null) &&
                            (children.item(children.getLength() - 1).getNodeType() == Node.ELEMENT_NODE)) {
                        writer.write(preindent);
                    }
                }
                writer.write(strings[32] + name + "");
                if (pretty) {
                    writer.write(lineSeparator);
                }
                break;
        }
    }

    // Writes the markup characters of a text or attribute value as entities.
    private static String escape(String value) {
        // Replacement is a single pass, so inserted entities are not escaped again: "<&" becomes
        // "&lt;&amp;", not "&amp;lt;&amp;amp;".
        return StringUtils.replaceEach(value, new String[] {"&", "<", ">", "\""},
                new String[] {"&amp;", "&lt;", "&gt;", "&quot;"});
    }

    private String buildDoctype() {
        // Appends 29 table entries in a fixed order, each followed by the separator, with an extra
        // separator after the last to leave a blank line.
        StringBuffer dt = new StringBuffer();
        dt.append(strings[5] + lineSeparator);
        dt.append(strings[26] + lineSeparator);
        dt.append(strings[24] + lineSeparator);
        dt.append(strings[28] + lineSeparator);
        dt.append(strings[10] + lineSeparator);
        dt.append(strings[9] + lineSeparator);
        dt.append(strings[6] + lineSeparator);
        dt.append(strings[27] + lineSeparator);
        dt.append(strings[15] + lineSeparator);
        dt.append(strings[3] + lineSeparator);
        dt.append(strings[25] + lineSeparator);
        dt.append(strings[23] + lineSeparator);
        dt.append(strings[13] + lineSeparator);
        dt.append(strings[18] + lineSeparator);
        dt.append(strings[30] + lineSeparator);
        dt.append(strings[17] + lineSeparator);
        dt.append(strings[11] + lineSeparator);
        dt.append(strings[20] + lineSeparator);
        dt.append(strings[12] + lineSeparator);
        dt.append(strings[8] + lineSeparator);
        dt.append(strings[2] + lineSeparator);
        dt.append(strings[29] + lineSeparator);
        dt.append(strings[7] + lineSeparator);
        dt.append(strings[14] + lineSeparator);
        dt.append(strings[19] + lineSeparator);
        dt.append(strings[22] + lineSeparator);
        dt.append(strings[21] + lineSeparator);
        dt.append(strings[4] + lineSeparator);
        dt.append(strings[16] + lineSeparator + lineSeparator);
        return dt.toString();
    }

    // Strings are stored XOR-encoded with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5, so index 7 uses the case 2 value; the result
            // is interned so that equal strings share one instance.
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        String[] decoded = new String[40];
        // The loop reads one encoded entry per slot, so the source array must hold at least 40
        // entries.
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        // Runs at class load, before any constructor, leaving both null so the first constructor
        // fills them.
        lineSeparator = null;
        doctype = null;
    }
}
