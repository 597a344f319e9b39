/*
 * Holds the name, picture URL and arrange value that createCategory sends.
 */
package work.paybox.paybox_android.model

data class CategoryCreateRequest(val name: String, val pictureUrl: String, val arrange: Int)
