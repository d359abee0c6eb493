-- Log lines waiting to be sent; next_batch marks the rows of the batch being sent.
CREATE TABLE log_entries_v2 (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    json TEXT NOT NULL,
    next_batch INTEGER NOT NULL DEFAULT 0
);

-- The primary key turns a repeated idempotency key into a constraint error.
CREATE TABLE submitted_jobs (
    idempotencyKey TEXT PRIMARY KEY,
    timestamp TEXT NOT NULL
);

CREATE TABLE aborted_documents (
    documentId TEXT NOT NULL,
    timestamp TEXT NOT NULL
);

-- One row a print task; the primary key is the conflict target of the upsert.
CREATE TABLE print_progress (
    taskId TEXT PRIMARY KEY,
    documentsDone INTEGER NOT NULL,
    partsDone INTEGER NOT NULL,
    currentPartJobId TEXT,
    timestamp TEXT NOT NULL
);
