/*
 * Wraps the backend's HTTP endpoints as blocking calls that each return a Fuel Result, turning
 * JSON replies into model objects. The singleton's init points Fuel at the base URL, sets a JSON
 * content type and installs an interceptor that adds the stored token to every request except
 * sign-in. The token lives both in memory and in SharedPreferences: setPref loads it, signIn
 * stores it, and signOut clears it along with the cached profile. Request bodies are built from
 * key/value pairs by requestJson, and replies are parsed by toJsonObject before model constructors
 * read them.
 */
package work.paybox.paybox_android.api

import com.github.kittinunf.fuel.json.FuelJson as Json
import com.github.kittinunf.fuel.core.Request
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.obj
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.content.SharedPreferences
import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.map
import com.github.kittinunf.result.success
import work.paybox.paybox_android.model.Category
import work.paybox.paybox_android.model.CategoryCreateRequest
import work.paybox.paybox_android.model.CategoryCreateResponse
import work.paybox.paybox_android.model.CategoryListResponse
import work.paybox.paybox_android.model.CategoryUpdateRequest
import work.paybox.paybox_android.model.Item
import work.paybox.paybox_android.model.ItemCreateRequest
import work.paybox.paybox_android.model.ItemUpdateRequest
import work.paybox.paybox_android.model.NotificationCountResponse
import work.paybox.paybox_android.model.Profile
import work.paybox.paybox_android.model.SignInResponse
import work.paybox.paybox_android.model.SkuCreateRequest
import work.paybox.paybox_android.model.SkuUpdateRequest
import work.paybox.paybox_android.model.SummaryResponse
import work.paybox.paybox_android.model.UploadResponse
import work.paybox.paybox_android.model.VendingListResponse

/**
 * One Gson parser shared by every toJsonObject call.
 */
val jsonParser = JsonParser()

/**
 * Serializes the pairs as a single JSON object into the request body; with no pairs the body is
 * {}.
 */
inline fun Request.requestJson(vararg values: Pair<String, Any?>) = body(jsonObject(*values).toString())

/**
 * Parses the reply text into a Gson JsonObject; kotson's obj expects the top-level JSON value to
 * be an object.
 */
fun Json.toJsonObject(): JsonObject = jsonParser.parse(content).obj

object Api {

    private val BASE_URL: String
    private val BASE_MOBILE_URL: String
    /**
     * Only setPref and saveToken change this; an empty string means signed out, which isSignIn and
     * the interceptor both check.
     */
    var token: String
        private set
    private val ACCESS_TOKEN: String
    private val PREF_TOKEN: String
    val enableReorder: Boolean

    /**
     * Filled by a successful profile() call and reset to null by signOut.
     */
    var currentProfile: Profile? = null

    public val baseMobileURL get() = BASE_MOBILE_URL

    val xAccessToken get() = ACCESS_TOKEN

    init {
        // The system property api.baseUrl overrides the default endpoint; every later URL is built
        // from this value.
        BASE_URL = System.getProperty("api.baseUrl", "https://cloud.vendor.example/v1")
        // Mobile endpoints sit under the base URL with /mobile appended.
        BASE_MOBILE_URL = "$BASE_URL/mobile"
        token = ""
        ACCESS_TOKEN = "X-Access-Token"
        PREF_TOKEN = "token"
        enableReorder = true

        FuelManager.instance.apply {
            basePath = BASE_URL
            // Applies to every request unless a call sets its own, as uploadPicture does for its
            // binary body.
            baseHeaders = mapOf("Content-Type" to "application/json; charset=utf-8")
            // サインイン以外のリクエストにトークンを付与
            addRequestInterceptor { next: (Request) -> Request ->
                { req: Request ->
                    if (req.url.toString() != "$BASE_URL/auth/signin" && token.isNotEmpty()) {
                        // The exclusion matches the full sign-in URL exactly, so it holds only
                        // while signIn builds that URL from the same BASE_URL; an empty token adds
                        // no header.
                        req.header(ACCESS_TOKEN to token)
                    }
                    next(req)
                }
            }
        }
    }


    //SharedPreferenceの保存先の設定
    private var pref : SharedPreferences? = null
    /**
     * Loads the saved token, or an empty string when none is stored; this must run before
     * saveToken, signIn or signOut, which dereference pref with !!.
     */
    fun setPref(p: SharedPreferences) {
        pref = p
        token = pref!!.getString(PREF_TOKEN, "")
    }

    //Tokenの保存
    internal fun saveToken(tk: String) {
        // Memory is updated first and the preference is written asynchronously via apply, so the
        // interceptor sees the new token at once.
        token = tk
        pref!!.edit().putString(PREF_TOKEN, tk).apply()
    }

    /**
     * Checks only that a token is held locally; it does not ask the server whether the token is
     * still valid.
     */
    fun isSignIn(): Boolean {
        return token.isNotEmpty()
    }

    fun signIn(user: String, password: String): Result<SignInResponse, FuelError> {
        // Blocks until the reply arrives; on success the returned token is saved, so later
        // requests carry it.
        return "$BASE_URL/auth/signin".httpPost()
            .requestJson(
                "email" to user,
                "password" to password)
            .responseJson().third.map {
                SignInResponse(it.toJsonObject())
            }
            .apply {
                success { saveToken(it.token) }
                failure { Log.d("API", "signIn fail") }
            }
    }

    // トークンとプロフィールを削除
    fun signOut(): Result<Unit, FuelError> {
        // Sent while the token is still set, so the interceptor attaches it; the local token and
        // profile are then cleared whatever the server answers.
        val res = "$BASE_URL/auth/signout".httpPost()
            .response().third.map {}
        saveToken("")
        currentProfile = null
        return res
    }

    fun profile(): Result<Profile, FuelError> {
        // On success the parsed profile is also cached in currentProfile.
        return "$BASE_URL/account/profile".httpPost()
            .responseJson().third.map {
                Profile(it.toJsonObject())
            }
            .apply {
                success { currentProfile = it }
                failure { Log.d("API", "profile fail") }
            }
    }

    fun uploadPicture(picture: ByteArray, type: String): Result<String, FuelError> {
        // The type value goes into the query string, and only the download URL from the reply is
        // returned.
        return "$BASE_MOBILE_URL/upload?type=$type".httpPost()
            .header("Content-Type" to "application/octet-stream")
            .body(picture)
            .responseJson().third.map {
                UploadResponse(it.toJsonObject()).downloadUrl
            }
    }

    /** -- ITEM -- */

    fun items(): Result<CategoryListResponse, FuelError> {
        // The raw response is logged before mapping, and the POST body is an empty JSON object.
        val res = "$BASE_MOBILE_URL/category/list".httpPost()
            .requestJson().header(ACCESS_TOKEN to token)
            .responseJson()
        Log.d("Api", res.second.toString())
        return res.third.map {
            CategoryListResponse(it.toJsonObject())
        }
    }

    fun createCategory(req: CategoryCreateRequest): Result<CategoryCreateResponse, FuelError> {
        // Body keys follow the server's snake_case names, so pictureUrl is sent as picture_url.
        return "$BASE_MOBILE_URL/category/create".httpPost()
            .requestJson(
                "name" to req.name,
                "picture_url" to req.pictureUrl,
                "arrange" to req.arrange)
            .responseJson().third.map {
                CategoryCreateResponse(it.toJsonObject())
            }
    }

    /**
     * The reply body is ignored and success maps to Unit.
     */
    fun updateCategory(req: CategoryUpdateRequest): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/category/update".httpPost()
            .requestJson(
                "id" to req.id,
                "name" to req.name,
                "picture_url" to req.pictureUrl,
                "arrange" to req.arrange)
            .response().third.map {}
    }

    fun deleteCategory(id: Long): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/category/delete".httpPost()
            .requestJson(
                "id" to id)
            .response().third.map {}
    }

    fun getCategory(id: Long): Result<Category, FuelError> {
        val res = "$BASE_MOBILE_URL/category/get".httpPost()
            .requestJson(
                "id" to id)
            .responseJson()
        Log.d("Api", res.second.toString())
        return res.third.map {
            Category(it.toJsonObject())
        }
    }

    fun getItem(id: Long): Result<Item, FuelError> {
        val res = "$BASE_MOBILE_URL/item/get".httpPost()
            .requestJson(
                "id" to id)
            .responseJson()
        Log.d("Api", res.second.toString())
        return res.third.map {
            Item(it.toJsonObject())
        }
    }


    fun createItem(req: ItemCreateRequest): Result<Unit, FuelError> {
        // The reply is read as JSON but discarded, so only success or failure reaches the caller.
        return "$BASE_MOBILE_URL/item/create".httpPost()
            .requestJson(
                "category_id" to req.categoryId,
                "name" to req.name,
                "picture_url" to req.pictureUrl,
                "arrange" to req.arrange)
            .responseJson().third.map {}
    }

    fun updateItem(req: ItemUpdateRequest): Result<Unit, FuelError> {
        val res = "$BASE_MOBILE_URL/item/update".httpPost()
            .requestJson(
                "id" to req.id,
                "name" to req.name,
                "picture_url" to req.pictureUrl,
                "arrange" to req.arrange)
            .responseJson()
        Log.d("Api", res.second.toString())
        return res.third.map {}
    }

    fun deleteItem(id: Long): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/item/delete".httpPost()
            .requestJson(
                "id" to id)
            .response().third.map {}
    }


    /** -- SKU -- */

    fun createSku(req: SkuCreateRequest): Result<Unit, FuelError> {
        // Sends price and code along with name, picture and arrange; the raw response is logged
        // before the result is mapped.
        val res = "$BASE_MOBILE_URL/sku/create".httpPost()
            .requestJson(
                "item_id" to req.itemId,
                "name" to req.name,
                "picture_url" to req.pictureUrl,
                "price" to req.price,
                "code" to req.code,
                "arrange" to req.arrange)
            .responseJson()
        Log.d("Api", res.second.toString())
        return res.third.map {}
    }

    fun updateSku(req: SkuUpdateRequest): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/sku/update".httpPost()
            .requestJson(
                "id" to req.id,
                "name" to req.name,
                "picture_url" to req.pictureUrl,
                "price" to req.price,
                "code" to req.code,
                "arrange" to req.arrange)
            .responseJson().third.map {}
    }

    fun deleteSku(id: Long): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/sku/delete".httpPost()
            .requestJson(
                "id" to id)
            .response().third.map {}
    }


    /** -- SUMMARY -- */

    fun summary(day: String): Result<SummaryResponse, FuelError> {
        // BASE_URL already ends in /v1, as in ".../v1/vending/summary/2024-01-01" for that day.
        return "$BASE_URL/vending/summary/$day".httpGet()
            .requestJson()
            .responseJson().third.map { SummaryResponse(it.toJsonObject()) }
    }

    fun listVending(): Result<VendingListResponse, FuelError> {
        // requestJson with no pairs still sends {} as the body of this POST.
        return "$BASE_MOBILE_URL/vending/list".httpPost()
            .requestJson()
            .responseJson().third.map { VendingListResponse(it.toJsonObject()) }
    }

    fun  notificationCount(): Result<Int, FuelError> {
        // Only the unread count is taken from the reply.
        return "$BASE_MOBILE_URL/notification/count".httpPost()
            .requestJson()
            .responseJson().third.map { NotificationCountResponse(it.toJsonObject()).unread }
    }

    fun setNotificationRead(id: Int): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/notification/read".httpPost()
            .requestJson("id" to id)
            .response().third.map {}
    }

    /**
     * Posts the id to the delete endpoint, and the reply body is ignored.
     */
    fun deleteNotificationRead(id: Int): Result<Unit, FuelError> {
        return "$BASE_MOBILE_URL/notification/delete".httpPost()
            .requestJson("id" to id)
            .response().third.map {}
    }
}
