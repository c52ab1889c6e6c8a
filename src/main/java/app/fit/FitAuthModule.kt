/*
 * Manages Google Fit read permission for step, distance, calorie and activity data, settling
 * caller Promises with true, false or a rejection. authorize resolves at once when the account
 * already holds the grant, or opens the permission screen whose outcome onActivityResult delivers
 * to pendingPromise. checkAuthorization disables Fit and revokes access, then sets consentRequired
 * so authorize and isAuthorized ignore any lingering grant until a new prompt is approved.
 */
package app.fit

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import expo.modules.core.interfaces.ActivityEventListener
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

class FitAuthModule(private val appContext: AppContext) : ActivityEventListener {
    
    companion object {
        /**
         * The one permission set for every account lookup and prompt here; each FitDataReader
         * query asks for a subset of it.
         */
        private val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
            .build()
    }
    
    private var authorized = false
    /**
     * Set by a successful revoke and cleared only by an approved prompt; while set, hasPermissions
     * is ignored, so authorize always prompts and isAuthorized returns false.
     */
    private var consentRequired = false
    /**
     * Only one waiting authorize is held; calling authorize again before the result arrives
     * replaces the earlier promise.
     */
    private var pendingPromise: Promise? = null
    
    /**
     * Built during construction, so reactContext must be non-null then or the constructor throws
     * IllegalArgumentException.
     */
    val dataReader = FitDataReader(context)
    
    private val activity: Activity
        get() = appContext.currentActivity ?: throw IllegalArgumentException("Required value was null.")
    
    private val context: Context
        get() = appContext.reactContext ?: throw IllegalArgumentException("Required value was null.")
    
    fun authorize(promise: Promise) {
        try {
            pendingPromise = promise
            val account = GoogleSignIn.getAccountForExtension(context, fitnessOptions)
            
            if (!consentRequired && GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                authorized = true
                pendingPromise?.resolve(true)
                pendingPromise = null
            } else {
                // The outcome arrives in onActivityResult with request code 1001
                GoogleSignIn.requestPermissions(activity, 1001, account, fitnessOptions)
            }
        } catch (e: Exception) {
            // Clearing the promise keeps a later onActivityResult from settling it a second time.
            pendingPromise?.reject("AuthorizeFailed", e.message, e)
            pendingPromise = null
        }
    }
    
    /**
     * Resolves true once access is revoked or the account was already signed out, and false on any
     * other failure; it never rejects.
     */
    fun checkAuthorization(promise: Promise) {
        val account = GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        
        // continueWithTask runs the revoke whether or not disableFit succeeded, so the listeners
        // see only the revoke's outcome.
        Fitness.getConfigClient(context, account)
            .disableFit()
            .continueWithTask {
                val opts = GoogleSignInOptions.Builder()
                    .addExtension(fitnessOptions)
                    .build()
                GoogleSignIn.getClient(context, opts).revokeAccess()
            }
            .addOnSuccessListener {
                authorized = false
                consentRequired = true
                promise.resolve(true)
            }
            .addOnFailureListener { e ->
                // Status code 4 means the account is already signed out
                if (e is ApiException && e.getStatusCode() == 4) {
                    authorized = false
                    consentRequired = true
                    promise.resolve(true)
                } else {
                    promise.resolve(false)
                }
            }
    }
    
    /**
     * A cached true skips the lookup; otherwise the grant is re-checked, honoured only while
     * consentRequired is false, and the result is cached.
     */
    fun isAuthorized(): Boolean {
        if (authorized) return true
        
        val account = GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        authorized = !consentRequired && GoogleSignIn.hasPermissions(account, fitnessOptions)
        return authorized
    }
    
    override fun onNewIntent(intent: Intent) {}
    
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001) {
            try {
                // getResult throws ApiException on failed sign-in, sending control to the status
                // mapping below before resultCode is read.
                GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                
                if (resultCode == Activity.RESULT_OK) {
                    authorized = true
                    consentRequired = false
                    pendingPromise?.resolve(true)
                    pendingPromise = null
                } else {
                    pendingPromise?.resolve(false)
                    pendingPromise = null
                }
            } catch (e: ApiException) {
                // Status 7 maps to NetworkError, as it does in FitDataReader's rejectWithError.
                when (e.getStatusCode()) {
                    7 -> pendingPromise?.reject("NetworkError", e.message, e)
                    // Sign-in cancelled by the user
                    12501 -> pendingPromise?.resolve(false)
                    else -> pendingPromise?.reject("AuthorizeFailed", e.message, e)
                }
                pendingPromise = null
            }
        }
    }
}
