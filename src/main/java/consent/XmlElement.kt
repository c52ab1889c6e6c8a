/*
 * Renders a small XML tree as strings and attaches an XML-DSig style enveloped signature. Element
 * content comes from a lambda that runs on every toString, so children are serialized again each
 * time their parent is. signWithExtensions builds a copy of the element that holds only the
 * children, and that copy's lazy signedInfo takes a SHA-256 digest of it. signXml hands the
 * SignedInfo text to the signer, and SignatureFactory packs SignedInfo, the signature value and
 * the certificate into a Signature element, which is appended as the last child.
 */
package consent

import app.mpa.signing.sha256
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
class XmlElement(
    private val name: String,
    private val attributes: Map<String, String> = emptyMap(),
    private val contentFun: () -> String = { "" },
) {
    // Returns a new element with the same name and attributes, and the original's content lambda
    // is dropped. The children are joined through their toString, so they can be XmlElement
    // instances or plain strings.
    fun withChildren(vararg tags: Any) = XmlElement(name, attributes) {
        tags.joinToString("")
    }

    // Adds the children plus an enveloped signature computed over the element holding those children.
    suspend fun signWithExtensions(certificate: ByteArray, vararg children: Any, signer: suspend (ByteArray) -> ByteArray) =
        withChildren(*children, withChildren(*children).signXml(certificate, signer))

    private suspend fun signXml(certificate: ByteArray, signer: suspend (ByteArray) -> ByteArray): XmlElement {
        return SignatureFactory.buildSignature(signedInfo, signer(signedInfo.toString().encodeToByteArray()), certificate)
    }

    // Computed once per instance on first access, so the digest reflects this element's
    // serialization at that moment, before any Signature child exists.
    private val signedInfo: XmlElement by lazy {
        val digest = sha256(this.toString().encodeToByteArray())
        val element =
            XmlElement("SignedInfo")
                .withChildren(
                    XmlElement(
                        "CanonicalizationMethod",
                        mapOf("Algorithm" to "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")
                    ),
                    XmlElement(
                        "SignatureMethod",
                        mapOf("Algorithm" to "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")
                    ),
                    XmlElement(
                        "Reference"
                    ).withChildren(
                        XmlElement("Transforms")
                            .withChildren(
                                XmlElement(
                                    "Transform",
                                    mapOf("Algorithm" to "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")
                                ),
                                XmlElement(
                                    "Transform",
                                    mapOf("Algorithm" to "http://www.w3.org/2000/09/xmldsig#enveloped-signature")
                                )
                            ),
                        XmlElement("DigestMethod", mapOf("Algorithm" to "http://www.w3.org/2001/04/xmlenc#sha256")),
                        XmlElement("DigestValue", contentFun = { Base64.encode(digest) })
                    )
                )
        element
    }

    // Attributes follow the name, each preceded by a single space, so one entry gives <Transform
    // Algorithm="...">. Empty content still produces both an opening and a closing tag.
    override fun toString() = "<$name${
        if (attributes.isNotEmpty())
            attributes.entries.joinToString(" ", " ") { "${it.key}=\"${it.value}\"" }
        else
            ""
    }>${contentFun()}</$name>"

    private object SignatureFactory {
        /**
         * The certificate and the signature value are Base64-encoded. The same SignedInfo instance
         * that was signed is embedded here, so its digest is not computed again.
         */
        fun buildSignature(signedInfo: XmlElement, signatureValue: ByteArray, certificate: ByteArray): XmlElement =
            XmlElement("Signature").withChildren(
                signedInfo,
                XmlElement("SignatureValue", contentFun = { Base64.encode(signatureValue) }),
                XmlElement("KeyInfo").withChildren(
                    XmlElement("X509Data").withChildren(
                        XmlElement("X509Certificate", contentFun = { Base64.encode(certificate) })
                    )
                )
            )
    }
}
