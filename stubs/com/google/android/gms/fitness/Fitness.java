// Stand-in for Google Fit's Fitness clients, with a small working history per app: data points a
// run records with insertData are aggregated by readData into time buckets, one point per bucket
// and data source. Reads need a network (else 7), a signed-in account (else 4) and access to the
// types read (else 5000); disableFit needs a signed-in account (else 4).
package com.google.android.gms.fitness;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public final class Fitness {
  /**
   * Points live only in process memory, kept apart by application context; the real Fitness API
   * stores data in Google Fit.
   */
  private static final Map<Context, List<DataPoint>> histories = new WeakHashMap<>();

  private Fitness() {
  }

  public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
    return new HistoryClient(context.getApplicationContext(), account);
  }

  public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
    return new ConfigClient(context.getApplicationContext(), account);
  }

  public static final class HistoryClient {
    private final Context context;
    private final GoogleSignInAccount account;

    private HistoryClient(Context context, GoogleSignInAccount account) {
      this.context = context;
      this.account = account;
    }

    private synchronized List<DataPoint> history() {
      return histories.computeIfAbsent(context, c -> new ArrayList<>());
    }

    /**
     * This never fails and needs no sign-in or access, unlike the real history client.
     */
    public Task<Void> insertData(DataSet dataSet) {
      history().addAll(dataSet.getDataPoints());
      return Task.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
      NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
      if (network == null || !network.isConnected()) return Task.forException(new ApiException(7));
      if (account.getEmail() == null) return Task.forException(new ApiException(4));
      for (DataType type : request.inputTypes) {
        if (!account.getGrantedTypeNames().contains(type.getName())) {
          return Task.forException(new ApiException(5000));
        }
      }
      List<DataPoint> recorded = history();
      List<Bucket> buckets = new ArrayList<>();
      for (long start = request.startMillis; start < request.endMillis; start += request.bucketMillis) {
        long end = Math.min(start + request.bucketMillis, request.endMillis);
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.inputTypes) {
          Map<DataSource, Double> sums = new LinkedHashMap<>();
          for (DataPoint point : recorded) {
            long time = point.getStartTime(TimeUnit.MILLISECONDS);
            if (point.getDataType().getName().equals(type.getName()) && time >= start && time < end) {
              sums.merge(point.getOriginalDataSource(), (double) point.getValue(null).asFloat(), Double::sum);
            }
          }
          List<DataPoint> points = new ArrayList<>();
          for (Map.Entry<DataSource, Double> sum : sums.entrySet()) {
            points.add(new DataPoint(sum.getKey(), start, end, TimeUnit.MILLISECONDS, sum.getValue()));
          }
          dataSets.add(new DataSet(points));
        }
        buckets.add(new Bucket(dataSets));
      }
      return Task.forResult(new DataReadResponse(buckets));
    }
  }

  public static final class ConfigClient {
    private final Context context;
    private final GoogleSignInAccount account;

    private ConfigClient(Context context, GoogleSignInAccount account) {
      this.context = context;
      this.account = account;
    }

    /** Removes the app's Fit access for the account. */
    public Task<Void> disableFit() {
      if (account.getEmail() == null) return Task.forException(new ApiException(4));
      GoogleSignIn.revoke(context);
      return Task.forResult(null);
    }
  }
}
