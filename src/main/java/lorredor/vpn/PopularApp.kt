/*
 * App entry with fixed fields. The adapter compares type with TYPE_LOCAL to use the installed
 * package, and handles every other value as remote.
 */
package lorredor.vpn

class PopularApp constructor(packageName: String, name: String, image: String, type: Int) {

    public val packageName: String = packageName
    public val name: String = name
    public val image: String = image
    public val type: Int = type

    companion object {
        val TYPE_LOCAL = 0
        val TYPE_OTHER = 1
    }
}
