/*
 * Static helpers that serialize and parse JSON through the shared HttpManager.gson, so the same
 * lenient number and boolean adapters apply here as in network responses.
 */
package com.dralevo.robot.net

class JsonParse {

    companion object {
        @JvmStatic
        fun <T> getJsonString(t: T): String {
            return HttpManager.gson.toJson(t)
        }

        @JvmStatic
        fun <T> getObject(jsonString: String, clazz: Class<T>): T {
            return HttpManager.gson.fromJson<T>(jsonString, clazz)
        }

        /**
         * 将json转换成list集合
         */
        @JvmStatic
        fun <T> getList(jsonString: String, clazz: Class<Array<T>>): List<T> {
            // Parses with an array type such as Array<Foo>::class.java, then wraps the result as a
            // List backed by that array.
            val array = HttpManager.gson.fromJson<Array<T>>(jsonString, clazz)
            return array.asList()
        }

        private inline fun <reified T> getList(jsonString: String): List<T?> {

            val array = HttpManager.gson.fromJson<Array<T>>(jsonString, Array<T>::class.java)
            return array.asList()
        }
    }
}
