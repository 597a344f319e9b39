/*
 * Holds a category's id, name and photo as plain strings.
 */
package work.paybox.paybox_android.model

class CategoryItem(val id: String, val name: String, val photo: String)
