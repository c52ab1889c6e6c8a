// Stand-in for Expo's module definition DSL: Name, AsyncFunction (typed arguments converted from
// JS values, the promise last), OnCreate, OnDestroy and OnActivityResult.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.Promise

data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

class AsyncFunctionComponent(val types: List<Class<*>>, val body: (List<Any?>) -> Unit)

class ModuleDefinitionData(
    val name: String,
    val functions: Map<String, AsyncFunctionComponent>,
    val onCreate: List<() -> Unit>,
    val onDestroy: List<() -> Unit>,
    val onActivityResult: List<(Activity, OnActivityResultPayload) -> Unit>,
)

class ModuleDefinitionBuilder {
    private var name = ""
    val functions = mutableMapOf<String, AsyncFunctionComponent>()
    private val onCreate = mutableListOf<() -> Unit>()
    private val onDestroy = mutableListOf<() -> Unit>()
    private val onActivityResult = mutableListOf<(Activity, OnActivityResultPayload) -> Unit>()

    fun Name(name: String) {
        this.name = name
    }

    inline fun <reified P0> AsyncFunction(name: String, noinline body: (P0) -> Unit) {
        functions[name] = AsyncFunctionComponent(listOf(P0::class.java)) { body(it[0] as P0) }
    }

    inline fun <reified P0, reified P1> AsyncFunction(name: String, noinline body: (P0, P1) -> Unit) {
        functions[name] = AsyncFunctionComponent(listOf(P0::class.java, P1::class.java)) { body(it[0] as P0, it[1] as P1) }
    }

    inline fun <reified P0, reified P1, reified P2, reified P3> AsyncFunction(
        name: String,
        noinline body: (P0, P1, P2, P3) -> Unit,
    ) {
        functions[name] = AsyncFunctionComponent(listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java)) {
            body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
        }
    }

    fun OnCreate(body: () -> Unit) {
        onCreate += body
    }

    fun OnDestroy(body: () -> Unit) {
        onDestroy += body
    }

    fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
        onActivityResult += body
    }

    fun build() = ModuleDefinitionData(name, functions, onCreate, onDestroy, onActivityResult)
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()

/** Converts JS values to the function's parameter types and appends the promise. */
fun AsyncFunctionComponent.call(args: List<Any?>, promise: Promise) {
    val values = types.dropLast(1).mapIndexed { i, type ->
        val value = args[i]
        // Only a Number meant for a Long or Int parameter is converted in this stub; any other
        // value, such as a map for a Record parameter, passes through unchanged and the body's
        // cast then throws, whereas Expo converts arguments into the declared types.
        when {
            value is Number && type.kotlin == Long::class -> value.toLong()
            value is Number && type.kotlin == Int::class -> value.toInt()
            else -> value
        }
    }
    body(values + promise)
}
