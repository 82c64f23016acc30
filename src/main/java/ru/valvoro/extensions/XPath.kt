package ru.valvoro.extensions

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node
import org.w3c.dom.NodeList

private fun Node.evaluate(expression: String, type: javax.xml.namespace.QName) =
    XPathFactory.newInstance().newXPath().evaluate(expression, this, type)

/** The first node the expression selects from this node, or null. */
fun Node.atXPath(expression: String): Node? = evaluate(expression, XPathConstants.NODE) as Node?

/** Every node the expression selects from this node, in document order. */
fun Node.xpath(expression: String): List<Node> =
    (evaluate(expression, XPathConstants.NODESET) as NodeList).let { nodes -> List(nodes.length) { nodes.item(it) } }

/** The node's text (an attribute's value; an element's text and CDATA). */
fun Node.text(): String? = textContent

/** The node's text as a number, or null when it is not one. */
val Node.number: Double?
    get() = text()?.trim()?.toDoubleOrNull()
