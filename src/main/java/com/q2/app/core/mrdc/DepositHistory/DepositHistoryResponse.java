package com.q2.app.core.mrdc.DepositHistory;

import com.q2.app.ws.models.RdcInfoResponseEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands the result of the deposit history request to the presenter.
 */
public class DepositHistoryResponse implements Callback<RdcInfoResponseEntity> {

    private final DepositHistoryPresenter presenter;

    public DepositHistoryResponse(DepositHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(Call<RdcInfoResponseEntity> call, Response<RdcInfoResponseEntity> response) {
        // Checked first, so no presenter method runs for a dropped result.
        if (isStale(call)) {
            return;
        }
        // An HTTP error reports the server's status message; a success without history counts as a
        // load failure, not a system error.
        if (!response.isSuccessful()) {
            presenter.onSystemError(response.message());
        } else if (response.body() != null && response.body().data != null && response.body().data.history != null) {
            presenter.onHistoryLoaded(response.body().data.history);
        } else {
            presenter.onDepositHistoryLoadFailure();
        }
    }

    @Override
    public void onFailure(Call<RdcInfoResponseEntity> call, Throwable t) {
        if (isStale(call)) {
            return;
        }
        // t.getMessage() may be null.
        presenter.onSystemError(t.getMessage());
    }

    /**
     * A cancelled call was replaced by a newer load, and an unbound presenter has no view left:
     * either way the result is dropped.
     */
    private boolean isStale(Call<RdcInfoResponseEntity> call) {
        return call.isCanceled() || presenter.getView() == null;
    }
}
