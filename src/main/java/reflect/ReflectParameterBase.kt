package reflect

/**
 * The base of parameters seen through reflection.
 */
abstract class ReflectParameterBase
