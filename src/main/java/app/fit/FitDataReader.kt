package app.fit

import android.content.Context
import api.ApiException
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.data.DataType
import data.DataSource
import data.Value
import fitness.ConnectionEvent
import expo.modules.kotlin.Promise
import fitness.Fitness
import java.util.concurrent.TimeUnit
import request.DataReadRequest
import result.DataReadResult

/**
 * Each read resolves a flat array of maps with value, source, and start and end in epoch
 * milliseconds; failures go through rejectWithError.
 */
class FitDataReader(private val context: Context) {
    
    /**
     * Status 4 becomes AuthorizeFailed, 7, 17 and 20 become NetworkError, and anything else,
     * including non-API exceptions, becomes QueryFailed.
     */
    private fun rejectWithError(e: Exception, promise: Promise) {
        if (e is ApiException) {
            when (e.getStatusCode()) {
                4 -> promise.reject("AuthorizeFailed", e.message, e)
                7, 17, 20 -> promise.reject("NetworkError", e.message, e)
                else -> promise.reject("QueryFailed", e.message, e)
            }
        } else {
            promise.reject("QueryFailed", e.message, e)
        }
    }
    
    /**
     * Sets bucket length only, not the query window. Month and year are fixed 30 and 365 days, not
     * calendar lengths. The when is exhaustive, so a new TimeRange value must be mapped here
     * before it compiles.
     */
    private fun toTimePeriod(range: TimeRange) = when (range) {
        TimeRange.day -> 1 to TimeUnit.DAYS
        TimeRange.week -> 7 to TimeUnit.DAYS
        TimeRange.month -> 30 to TimeUnit.DAYS
        TimeRange.year -> 365 to TimeUnit.DAYS
    }
    
    /**
     * Emits one entry per field of each data point, flattened across buckets and data sets; an
     * empty result gives an empty array.
     */
    private fun bucketsToArray(buckets: DataReadResult, mapper: (Value) -> Double): WritableArray {
        val result = Arguments.createArray()
        
        buckets.getBuckets().forEach { bucket ->
            bucket.x().forEach { dataSet ->
                dataSet.A().forEach { dataPoint ->
                    dataPoint.x().x().forEach { field ->
                        // Manually entered points are skipped
                        if (dataPoint.C().C() != "user_input") {
                            val map: WritableMap = Arguments.createMap()
                            map.putDouble("value", mapper(dataPoint.getValue(field)))
                            map.putString("source", dataPoint.C().A())
                            // Epoch milliseconds stay below 2^53, so passing them as doubles keeps
                            // them exact.
                            map.putDouble("start", dataPoint.D(TimeUnit.MILLISECONDS).toDouble())
                            map.putDouble("end", dataPoint.A(TimeUnit.MILLISECONDS).toDouble())
                            result.pushMap(map)
                        }
                    }
                }
            }
        }
        
        return result
    }
    
    fun readCalories(startTime: Long, endTime: Long, range: TimeRange, promise: Promise) {
        val (duration, unit) = toTimePeriod(range)
        val request = DataReadRequest.Builder()
            .aggregate(DataType.t, DataType.V)
            .bucketByTime(duration, unit)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        // The account lookup covers only the two types read here, not the full set requested at
        // sign-in.
        val options = ConnectionEvent.builder()
            .addDataType(DataType.t, 0)
            .addDataType(DataType.V, 0)
            .build()
        val account = GoogleSignIn.getAccountForExtension(context, options)
        
        Fitness.getHistoryClient(context, account)
            .readData(request)
            .addOnSuccessListener { dataSet ->
                promise.resolve(bucketsToArray(dataSet) { it.asFloat().toDouble() })
            }
            .addOnFailureListener { e -> rejectWithError(e,  promise) }
    }
    
    fun readDistance(startTime: Long, endTime: Long, range: TimeRange, promise: Promise) {
        val (duration, unit) = toTimePeriod(range)
        val request = DataReadRequest.Builder()
            .aggregate(DataType.D, DataType.U)
            .bucketByTime(duration, unit)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        val options = ConnectionEvent.builder()
            .addDataType(DataType.D, 0)
            .addDataType(DataType.U, 0)
            .build()
        val account = GoogleSignIn.getAccountForExtension(context, options)
        
        Fitness.getHistoryClient(context, account)
            .readData(request)
            .addOnSuccessListener { dataSet ->
                promise.resolve(bucketsToArray(dataSet) { it.asFloat().toDouble() })
            }
            .addOnFailureListener { e -> rejectWithError(e, promise) }
    }
    
    fun readSteps(startTime: Long, endTime: Long, range: TimeRange, promise: Promise) {
        // Aggregates a single estimated step stream instead of every raw step source.
        val derivedType = DataSource.Builder()
            .setAppPackageName("com.google.android.gms")
            .setDataType(DataType.f)
            .setType(1)
            .setStreamName("estimated_steps")
            .build()
        
        val (duration, unit) = toTimePeriod(range)
        val request = DataReadRequest.Builder()
            .aggregateFromSource(derivedType)
            .bucketByTime(duration, unit)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        val options = ConnectionEvent.builder()
            .addDataType(DataType.f, 0)
            .addDataType(DataType.T, 0)
            .build()
        val account = GoogleSignIn.getAccountForExtension(context, options)
        
        // Step values are read as integers, while calories and distance are read as floats; all of
        // them become doubles for the bridge.
        Fitness.getHistoryClient(context, account)
            .readData(request)
            .addOnSuccessListener { dataSet ->
                promise.resolve(bucketsToArray(dataSet) { it.asInt().toDouble() })
            }
            .addOnFailureListener { e -> rejectWithError(e, promise) }
    }
}
