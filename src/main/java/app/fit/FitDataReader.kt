/*
 * Reads Google Fit history for calories, distance and steps between two millisecond timestamps,
 * summed into fixed-length time buckets, and resolves a Promise with an array of plain maps. Each
 * read method builds an aggregate DataReadRequest whose bucket length comes from toTimePeriod,
 * looks up the account for just the types it reads, and hands the response to bucketsToArray with
 * a converter for its value format. Failures go through rejectWithError, which turns status codes
 * into the same reject codes FitAuthModule uses.
 */
package app.fit

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Value
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import expo.modules.kotlin.Promise
import java.util.concurrent.TimeUnit

class FitDataReader(private val context: Context) {
    
    /**
     * Maps ApiException status 4 to AuthorizeFailed and 7, 17 and 20 to NetworkError; any other
     * status, and any exception that is not an ApiException, becomes QueryFailed.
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
     * Gives the bucket length, not the query span: a week range over 14 days of timestamps yields
     * two 7-day buckets. Month and year are fixed at 30 and 365 days, so buckets do not follow
     * calendar months or leap years.
     */
    private fun toTimePeriod(range: TimeRange) = when (range) {
        TimeRange.day -> 1 to TimeUnit.DAYS
        TimeRange.week -> 7 to TimeUnit.DAYS
        TimeRange.month -> 30 to TimeUnit.DAYS
        TimeRange.year -> 365 to TimeUnit.DAYS
    }
    
    /**
     * Flattens the response into one map per field of each data point across all buckets and data
     * sets, so a point with two fields yields two entries sharing its source and times; empty
     * buckets add nothing.
     */
    private fun bucketsToArray(buckets: DataReadResponse, mapper: (Value) -> Double): WritableArray {
        val result = Arguments.createArray()
        
        buckets.getBuckets().forEach { bucket ->
            bucket.getDataSets().forEach { dataSet ->
                dataSet.getDataPoints().forEach { dataPoint ->
                    dataPoint.getDataType().getFields().forEach { field ->
                        // Manually entered points are skipped
                        if (dataPoint.getOriginalDataSource().getStreamName() != "user_input") {
                            val map: WritableMap = Arguments.createMap()
                            map.putDouble("value", mapper(dataPoint.getValue(field)))
                            map.putString("source", dataPoint.getOriginalDataSource().getAppPackageName())
                            // Times go out as doubles in milliseconds, the same unit passed to
                            // setTimeRange.
                            map.putDouble("start", dataPoint.getStartTime(TimeUnit.MILLISECONDS).toDouble())
                            map.putDouble("end", dataPoint.getEndTime(TimeUnit.MILLISECONDS).toDouble())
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
            .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
            .bucketByTime(duration, unit)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        // Requests access for only the two calorie types; the account is looked up for this set,
        // which the module-wide FitnessOptions in FitAuthModule already covers.
        val options = FitnessOptions.builder()
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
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
            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
            .bucketByTime(duration, unit)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        val options = FitnessOptions.builder()
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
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
        // Aggregates from the derived estimated_steps stream of com.google.android.gms rather than
        // from the raw step type, so results come from that single derived source.
        val derivedType = DataSource.Builder()
            .setAppPackageName("com.google.android.gms")
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_DERIVED)
            .setStreamName("estimated_steps")
            .build()
        
        val (duration, unit) = toTimePeriod(range)
        val request = DataReadRequest.Builder()
            .aggregateFromSource(derivedType)
            .bucketByTime(duration, unit)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        val options = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .build()
        val account = GoogleSignIn.getAccountForExtension(context, options)
        
        Fitness.getHistoryClient(context, account)
            .readData(request)
            .addOnSuccessListener { dataSet ->
                promise.resolve(bucketsToArray(dataSet) { it.asInt().toDouble() })
            }
            .addOnFailureListener { e -> rejectWithError(e, promise) }
    }
}
