-- Clearing table of the review service (the JSON entry of com.lanbelor.fq.review.client.FQReviewConsumer)
CREATE TABLE IF NOT EXISTS clearing_table (
    pk                    serial PRIMARY KEY,
    use_case_id           varchar(64),
    event_date            timestamp,
    stl_context_id        varchar(256),
    stl_message_id        varchar(256),
    organization          varchar(256),
    old_pid_segment       text,
    new_pid_segment       text,
    old_donor_pid_segment text,
    state                 smallint,
    selected_action       smallint,
    codes                 text
);
