/*
 * Builds consent application documents as XML and returns them signed, as UTF-8 bytes. Each of the
 * two application kinds renders a 申請書 element through ConsentXmlBuilder.buildApplication. The
 * usage record adds one extension element of preference flags. Each kind's sign method passes its
 * content to signDocument, which wraps it in a root element named by the application's title, adds
 * an enveloped signature through XmlElement.signWithExtensions and puts an XML declaration in
 * front. The caller's suspend signer does the actual signing and receives the SignedInfo bytes.
 */
package consent

import datetime.DateTime
import app.storage.ConsentPreference

/**
 * Shared fields read by buildApplication; title becomes the name of the signed document's root
 * element.
 */
sealed interface ConsentApplication {
    val dateTime: DateTime
    val serviceID: String
    val serviceProviderID: String
    val title: String

    class UsageConsentRecord(
        override val dateTime: DateTime,
        override val serviceID: String,
        override val serviceProviderID: String,
        private val preference: ConsentPreference,
    ) : ConsentApplication {
        override val title: String get() = "利用者同意申請情報"

        /**
         * Each preference flag is written as "1" when true and "0" when false, in the fixed order
         * 住所, 氏名, 生年月日, 性別, inside a single 利用者同意情報 element that follows the common fields.
         */
        private fun buildContent(): XmlElement =
            ConsentXmlBuilder.buildApplication(
                this,
                XmlElement(
                    "利用者同意情報", contentFun = {
                        XmlElement(
                            "住所",
                            contentFun = { if (preference.address) "1" else "0" }).toString() +
                                XmlElement(
                                    "氏名",
                                    contentFun = { if (preference.commonName) "1" else "0" }).toString() +
                                XmlElement(
                                    "生年月日",
                                    contentFun = { if (preference.dateOfBirth) "1" else "0" }).toString() +
                                XmlElement(
                                    "性別",
                                    contentFun = { if (preference.gender) "1" else "0" }).toString()
                    })
            )

        /**
         * The certificate is embedded Base64-encoded in KeyInfo; signer receives the serialized
         * SignedInfo, and the bytes it returns become the SignatureValue.
         */
        suspend fun sign(certificate: ByteArray, signer: suspend (ByteArray) -> ByteArray) =
            ConsentXmlBuilder.signDocument(this, buildContent(), certificate, signer)
    }

    class ConsentCancellation(
        override val dateTime: DateTime,
        override val serviceID: String,
        override val serviceProviderID: String
    ) : ConsentApplication {
        override val title: String get() = "利用者同意取消申請情報"

        /**
         * A cancellation passes no extensions, so its 申請書 ends after the サービス事業者ID element.
         */
        suspend fun sign(certificate: ByteArray, signer: suspend (ByteArray) -> ByteArray) =
            ConsentXmlBuilder.signDocument(this, ConsentXmlBuilder.buildApplication(this), certificate, signer)
    }

    object ConsentXmlBuilder {
        /**
         * Each date and time part is zero-padded but never truncated, so hour 9, minute 5, second
         * 0 become "09:05:00", and a year longer than four digits stays as it is. The lambdas read
         * the application when the element is serialized, not when it is built. Extensions are
         * appended after the two ID elements through their toString, in argument order.
         */
        fun buildApplication(application: ConsentApplication, vararg extensions: XmlElement) =
            XmlElement(
                "申請書", contentFun = {
                    XmlElement(
                        "申請日", contentFun = {
                            application.dateTime.year.toString().padStart(4, '0') + "/" +
                                    application.dateTime.month.toString().padStart(2, '0') + "/" +
                                    application.dateTime.day.toString().padStart(2, '0')
                        }
                    ).toString() +
                            XmlElement(
                                "申請時間", contentFun = {
                                    application.dateTime.hour.toString().padStart(2, '0') + ":" +
                                            application.dateTime.minute.toString().padStart(2, '0') + ":" +
                                            application.dateTime.second.toString().padStart(2, '0')
                                }
                            ).toString() +
                            XmlElement("サービスID", contentFun = { application.serviceID }).toString() +
                            XmlElement("サービス事業者ID", contentFun = { application.serviceProviderID }).toString() +
                            extensions.joinToString("")
                }
            )

        suspend fun signDocument(
            app: ConsentApplication, content: XmlElement, certificate: ByteArray,
            signer: suspend (ByteArray) -> ByteArray
        ): ByteArray = buildSignedXml(app, content, certificate, signer)

        private suspend fun buildSignedXml(
            app: ConsentApplication, content: XmlElement, certificate: ByteArray,
            signer: suspend (ByteArray) -> ByteArray
        ): ByteArray =
            StringBuilder().apply {
                // The declaration sits outside the element that is digested, so the signature does
                // not cover it.
                append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                append(
                    XmlElement(app.title)
                        .signWithExtensions(certificate, content, signer = signer)
                )
            }.toString().encodeToByteArray()
    }
}
